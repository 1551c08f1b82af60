package hubble.bubble;

/**
 * Fragment that can be given a {@link SwitchFragmentListener}
 */
public interface SwitchableFragment {
    void setSwitchFragmentListener(SwitchFragmentListener switchInnerFragmentListener);
}
