/*
 * Checks the text of a TextInputLayout's EditText against rules read from styled attributes and
 * shows the first failing rule's message as the layout's error. initValidation reads the rules and
 * registers a layout listener. When the marker is enabled, that listener waits until an EditText
 * is present, then puts a small dot on the field and attaches a focus listener and a text watcher
 * that keep the dot and error current while editing. isValid and validateAll run the checks on
 * demand. The last failure message sits in one static field shared by all instances, which
 * getErrorMessage hands out once.
 */
package hubble.bubble.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import hubble.bubble.R;

import java.lang.reflect.Field;
import java.util.regex.Pattern;

public class ValidateTextInputLayout extends TextInputLayout {

    private boolean addRequiredImage;
    private Drawable image;

    /**
     * Used for any rule whose message attribute is not set.
     */
    private static final String DEFAULT_MESSAGE = "Field is invalid";
    /**
     * Marks an unset length or pattern; an attribute value of -1 is treated the same as an absent
     * one.
     */
    private static final int NOT_USED = -1;


    private static final String EMAIL_ADDRESS = "^[-\\w.]+[\\+]?[A-z0-9]*@([A-z0-9][-A-z0-9]*\\.)+[A-z]{2,4}$";
    /**
     * Both leading groups may match nothing, so USERNAME accepts any single-line text of two or
     * more characters and PASSWORD any of six or more. For example, "ab" passes USERNAME.
     */
    private static final String USERNAME = "^([0-9]*)([a-zA-Z]*).{2,}$";
    private static final String PASSWORD = "^([0-9]*)([a-zA-Z]*).{6,}$";
    /**
     * Accepts ten digits split 3-3-4, with optional brackets around the first group and optional
     * hyphen or space separators, for example "(123) 456-7890" or "1234567890".
     */
    private static final String PHONE = "^\\(?(\\d{3})\\)?[- ]?(\\d{3})[- ]?(\\d{4})$";


    private boolean mIsRequired;
    private String mIsRequiredMessage;

    private int mMinLength = NOT_USED;
    private String mMinLengthMessage;

    private int mMaxLength = NOT_USED;
    private String mMaxLengthMessage;

    private Pattern mDefinedPattern;
    private String mDefinedPatternMessage;

    private String errorTypefaceName;
    /**
     * Static, so every instance writes the same field. isValid sets it, and showError() and
     * getErrorMessage read it.
     */
    private static String errorMessage;

    /**
     * Skips initValidation: nothing is required, no length is checked, and addRequiredImage is
     * false, so the unset marker image is never used.
     */
    public ValidateTextInputLayout(Context context) {
        super(context);
    }

    public ValidateTextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initValidation(attrs);
    }

    public ValidateTextInputLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initValidation(attrs);
    }

    private void initValidation(AttributeSet attributeSet) {
        image = ContextCompat.getDrawable(getContext(), R.drawable.dot);
        TypedArray a = getContext().obtainStyledAttributes(attributeSet, R.styleable.ValidateTextInputLayout);

        mIsRequired = a.getBoolean(R.styleable.ValidateTextInputLayout_required, false);
        mIsRequiredMessage = a.getString(R.styleable.ValidateTextInputLayout_requiredMessage);
        if (mIsRequiredMessage == null) {
            mIsRequiredMessage = DEFAULT_MESSAGE;
        }

        mMinLength = a.getInt(R.styleable.ValidateTextInputLayout_minLength, NOT_USED);
        mMinLengthMessage = a.getString(R.styleable.ValidateTextInputLayout_minLengthMessage);
        if (mMinLengthMessage == null) {
            mMinLengthMessage = DEFAULT_MESSAGE;
        }

        mMaxLength = a.getInt(R.styleable.ValidateTextInputLayout_maxLength, NOT_USED);
        mMaxLengthMessage = a.getString(R.styleable.ValidateTextInputLayout_maxLengthMessage);
        if (mMaxLengthMessage == null) {
            mMaxLengthMessage = DEFAULT_MESSAGE;
        }

        // Values 0 to 3 select the email, password, username and phone patterns; any other value
        // leaves no pattern.
        int definedPattern = a.getInt(R.styleable.ValidateTextInputLayout_pattern, NOT_USED);

        if (definedPattern != NOT_USED) {
            if (definedPattern == 0) {
                mDefinedPattern = Pattern.compile(EMAIL_ADDRESS);
            }
            if (definedPattern == 1) {
                mDefinedPattern = Pattern.compile(PASSWORD);
            }
            if (definedPattern == 2) {
                mDefinedPattern = Pattern.compile(USERNAME);
            }
            if (definedPattern == 3) {
                mDefinedPattern = Pattern.compile(PHONE);
            }
        }


        mDefinedPatternMessage = a.getString(R.styleable.ValidateTextInputLayout_patternMessage);
        if (mDefinedPatternMessage == null) {
            mDefinedPatternMessage = DEFAULT_MESSAGE;
        }

        errorTypefaceName = a.getString(R.styleable.ValidateTextInputLayout_errorFont);
        // The marker is on when the attribute is absent.
        addRequiredImage = a.getBoolean(R.styleable.ValidateTextInputLayout_showRequiredMarker, true);

        a.recycle();

        // getEditText() may still be null at this point, so marker setup is deferred to a layout
        // pass, which checks for it.
        getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
    }

    @Override
    public void setErrorEnabled(boolean enabled) {
        super.setErrorEnabled(enabled);

        if (enabled) {
            // The font is loaded from assets on every enable, without caching. Any exception from
            // the reflection or the load is printed, and the error view keeps its typeface.
            try {
                // The error view is private in TextInputLayout, so it is reached by reflection
                Field field = TextInputLayout.class.getDeclaredField("mErrorView");
                field.setAccessible(true);
                TextView errorView = (TextView) field.get(this);
                if (errorView != null) {
                    errorView.setTypeface(getTypeface(getContext(), errorTypefaceName));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static Typeface getTypeface(Context context, String name) {
        return Typeface.createFromAsset(context.getAssets(), name);
    }

    /**
     * Checks every layout without stopping at the first failure, so each one shows its own error.
     * A null or empty argument list counts as valid. errorMessage ends up holding the message of
     * the last failing layout.
     */
    public static boolean validateAll(ValidateTextInputLayout... validatedEditTexts) {
        boolean isValid = true;

        if (validatedEditTexts == null)
            return isValid;

        for (ValidateTextInputLayout validatedEditText : validatedEditTexts) {
            if (!validatedEditText.isValid()) {
                isValid = false;
            }
        }

        return isValid;
    }

    /**
     * Returns false, and shows no error, when there is no EditText. Rules run in order on the
     * trimmed text and only the first failure is reported. For example, with required, minLength 3
     * and the email pattern, "  ab " trims to length 2 and fails the length check before the
     * pattern is tried.
     */
    public boolean isValid() {
        boolean isValid = false;
        if (getEditText() != null) {
            String text = getEditText().getText().toString().trim();
            int textLength = text.length();

            // A hidden field counts as valid, and any error it shows is left as it is.
            if (!isShown()) {
                isValid = true;
            } else if (mIsRequired && TextUtils.isEmpty(text)) {
                errorMessage = mIsRequiredMessage;
                showError();
            } else if (mMinLength != NOT_USED && textLength < mMinLength) {
                errorMessage = mMinLengthMessage;
                showError();
            } else if (mMaxLength != NOT_USED && textLength > mMaxLength) {
                errorMessage = mMaxLengthMessage;
                showError();
            } else if (mDefinedPattern != null
                    && !TextUtils.isEmpty(text)
                    && !mDefinedPattern.matcher(text).find()) {
                errorMessage = mDefinedPatternMessage;
                showError();
            } else {
                // Success clears any error shown.
                isValid = true;
                hideError();
            }
        }

        return isValid;
    }

    /**
     * Shows errorMessage as last set by any instance's isValid. The marker dot is removed while
     * the error shows.
     */
    public void showError() {
        if (getEditText() != null) {
            getEditText().setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            setErrorEnabled(true);
            setError(errorMessage);
        }
    }

    public void showError(String error) {
        if (getEditText() != null) {
            getEditText().setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            setErrorEnabled(true);
            setError(error);
        }
    }

    /**
     * The static errorMessage is left unchanged.
     */
    public void hideError() {
        setErrorEnabled(false);
        setError(null);
    }

    /**
     * Affects only later isValid calls; the marker is not added or removed here.
     */
    public void setRequired(boolean required) {
        this.mIsRequired = required;
    }

    /**
     * Returns the stored message and resets it to null, so a second call returns null until
     * another check fails.
     */
    public static String getErrorMessage() {
        String result = errorMessage;
        errorMessage = null;
        return result;
    }

    private TextWatcher textWatcher = new TextWatcher() {


        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Any edit clears an error shown at once, and the dot is dropped as soon as the field
            // has text.
            if (ValidateTextInputLayout.this.getEditText() != null) {
                if (ValidateTextInputLayout.this.isErrorEnabled()) {
                    ValidateTextInputLayout.this.hideError();
                }
                if (addRequiredImage && editable.length() > 0) {
                    ValidateTextInputLayout.this.getEditText().setCompoundDrawables(null, null, null, null);
                }
            }
        }
    };

    private View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (addRequiredImage && ValidateTextInputLayout.this.getEditText() != null) {
                // The dot returns only when focus leaves an empty field that shows no error.
                // Gaining focus, or leaving with text, removes it.
                if (!hasFocus && ValidateTextInputLayout.this.getEditText().length() < 1 && !isErrorEnabled()) {
                    ValidateTextInputLayout.this.getEditText().setCompoundDrawables(ValidateTextInputLayout.this.image, null, null, null);
                } else {
                    ValidateTextInputLayout.this.getEditText().setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                }
            }
        }
    };

    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // Until an EditText is present, or while the marker is off, this listener stays
            // registered and runs again on each layout.
            if (ValidateTextInputLayout.this.getEditText() != null) {
                if (addRequiredImage) {
                    ValidateTextInputLayout.this.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    // This is 5 dp in px, for example 10 px at density 2.0. It serves as both the
                    // dot's size and its gap to the text.
                    int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5f, ValidateTextInputLayout.this.getResources().getDisplayMetrics());
                    // setCompoundDrawables uses the drawable's own bounds, so the bounds must be
                    // set first.
                    image.setBounds(0, 0, px, px);
                    ValidateTextInputLayout.this.getEditText().setCompoundDrawablePadding(px);
                    ValidateTextInputLayout.this.getEditText().setCompoundDrawables(ValidateTextInputLayout.this.image, null, null, null);
                    // This replaces any focus listener already set on the EditText.
                    ValidateTextInputLayout.this.getEditText().setOnFocusChangeListener(onFocusChangeListener);
                    ValidateTextInputLayout.this.getEditText().addTextChangedListener(textWatcher);
                }
            }
        }
    };


}
