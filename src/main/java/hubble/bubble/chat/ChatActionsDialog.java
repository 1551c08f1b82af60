/*
 * Shows a dialog of message actions: reply, copy, delete and resend. Which ones appear depends on
 * three flags that newInstance stores in the fragment arguments. Each action view is tagged with
 * its Action value and shares one click listener. That listener passes the tag to the registered
 * OnActionClickListener and dismisses the dialog. The listener is a plain field and is not part of
 * the arguments, so a fragment the system recreates has none until setOnActionClickListener is
 * called again.
 */
package hubble.bubble.chat;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import hubble.bubble.R;

public class ChatActionsDialog extends DialogFragment {

    private OnActionClickListener onActionClickListener;

    /**
     * isChatOwner shows delete, resend swaps reply for resend, and isImage hides copy.
     */
    public static ChatActionsDialog newInstance(boolean isChatOwner, boolean resend, boolean isImage) {
        ChatActionsDialog dialog = new ChatActionsDialog();
        Bundle args = new Bundle();
        args.putBoolean("show_delete", isChatOwner);
        args.putBoolean("resend", resend);
        args.putBoolean("isImage",isImage);
        dialog.setArguments(args);
        return dialog;
    }

    public void setOnActionClickListener(OnActionClickListener onActionClickListener) {
        this.onActionClickListener = onActionClickListener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        boolean showDeleteAction = getArguments().getBoolean("show_delete");
        boolean showResend = getArguments().getBoolean("resend");
        boolean isImage=getArguments().getBoolean("isImage");

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_chat_actions, null);
        TextView tvReply = (TextView) view.findViewById(R.id.dialog_chat_actions_tv_reply);
        TextView tvCopy = (TextView) view.findViewById(R.id.dialog_chat_actions_tv_copy);
        TextView tvDelete = (TextView) view.findViewById(R.id.dialog_chat_actions_tv_delete);
        TextView tvResend = (TextView) view.findViewById(R.id.dialog_chat_actions_tv_resend);

        tvReply.setTag(Action.REPLY);
        tvCopy.setTag(Action.COPY);
        tvDelete.setTag(Action.DELETE);
        tvResend.setTag(Action.RESEND);

        tvReply.setOnClickListener(onClickListener);
        tvCopy.setOnClickListener(onClickListener);
        tvDelete.setOnClickListener(onClickListener);
        tvResend.setOnClickListener(onClickListener);


        // Worked case: resend=true, isImage=false and owner=false shows copy and resend only.
        // Reply and delete are gone.
        tvCopy.setVisibility(isImage?View.GONE:View.VISIBLE);

        tvReply.setVisibility(showResend?View.GONE:View.VISIBLE);
        tvDelete.setVisibility(showDeleteAction ? View.VISIBLE:View.GONE);
        tvResend.setVisibility(showResend ?View.VISIBLE:View.GONE);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        return builder.create();
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Action action = (Action) v.getTag();
            // Only views tagged with an Action respond. If no listener is set, the dialog still
            // dismisses.
            if (action != null) {
                if (onActionClickListener != null) {
                    onActionClickListener.onActionClick(action);
                }
                dismiss();
            }
        }
    };

    public enum Action {
        REPLY, COPY, DELETE, RESEND
    }

    public interface OnActionClickListener {
        void onActionClick(Action action);
    }
}
