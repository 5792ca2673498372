/*
 * Implements a bottom-sheet text prompt. Builder collects the title, hint, message, initial value
 * and listeners; show() then creates a BottomDialog and installs a new BottomInputDialog as its
 * view listener. When the layout is inflated, bindView prepares a view query helper and runs
 * injection and binding, which fill the views, wire the submit and cancel buttons, and later raise
 * the keyboard. The instance never shows itself; every close goes through the BottomDialog it was
 * given.
 */
package cn.renvalor.study.dialog;

import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentManager;

import cn.renvalor.study.app.R;

import com.andframe.annotation.inject.InjectDelayed;
import com.andframe.annotation.interpreter.Injecter;
import com.andframe.annotation.interpreter.ViewBinder;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.view.BindView;
import com.andframe.annotation.view.BindViewCreated;
import com.andframe.api.DialogBuilder;
import com.andframe.api.query.ViewQuery;
import com.andframe.feature.AfSoftInput;
import com.andframe.impl.helper.ViewQueryHelper;
import com.andframe.impl.viewer.AfView;
import com.andframe.util.android.AfDensity;

import me.shaohui.bottomdialog.BottomDialog;

@BindLayout(R.layout.dialog_input_text)
public class BottomInputDialog extends BottomDialogPager implements BottomDialog.ViewListener {

    @BindView
    private EditText mEtInput;

    private Builder builder;
    private BottomDialog dialog;

    /**
     * Called only from Builder.show, which supplies the dialog that is actually displayed and
     * later dismissed.
     */
    private BottomInputDialog(Builder builder, BottomDialog dialog) {
        this.dialog = dialog;
        this.builder = builder;
        setLayoutRes(R.layout.dialog_input_text);
    }

    private ViewQuery<? extends ViewQuery<?>> $$;
    private View mView;

    @Override
    public void bindView(View view) {
        mView = view;
        $$ = ViewQueryHelper.newHelper(new AfView(view));
        Injecter.doInject(this, view.getContext());
        ViewBinder.doBind(this, new AfView(view));
    }

    @InjectDelayed(100L)
    private void onDelayed() {
        AfSoftInput.showSoftInput($$.query(R.id.dit_input).view());
    }

    @BindViewCreated
    private void onViewCreated() {
        $$.query(R.id.dit_title).text(builder.title);
        $$.query(R.id.dit_input).hint(builder.hint);
        $$.query(R.id.dit_message).textGoneIfEmpty(builder.message);
        // Places the cursor at the end of the initial text, or at 0 when there is none.
        $$.query(R.id.dit_input).text(builder.value).selection(builder.value == null ? 0 : builder.value.length());
        $$.query(R.id.dit_submit).clicked(v -> {
            // With a listener, the sheet closes only when the listener returns true, so it can
            // reject the text and keep the prompt open. Without one, submit always closes.
            if (builder.listener != null) {
                if (builder.listener.onInputTextConfirm(mEtInput, mEtInput.getText().toString())) {
                    hideSoftInput();
                    dialog.dismiss();
                }
            } else {
                hideSoftInput();
                dialog.dismiss();
            }
        });
        $$.query(R.id.dit_cancel).clicked(v -> {
            // Cancel always closes the sheet; the cancel callback runs only when setListener
            // received an InputTextCancelable.
            if (builder.cancelable != null) {
                builder.cancelable.onInputTextCancel(mEtInput);
            }
            hideSoftInput();
            dialog.dismiss();
        });
    }

    private void hideSoftInput() {
        // Compares the view's top on screen with where it sits when resting on the bottom edge.
        // For example, with a screen 2000 pixels high and a 600-pixel view, the resting top is
        // 1400; a keyboard lifting the view to 900 triggers the toggle, while 1400 does not.
        int[] location = new int[2];
        mView.getLocationOnScreen(location);
        // only toggle when the soft keyboard has pushed the dialog up from the bottom
        if (location[1] < AfDensity.getHeightPixels() - mView.getHeight()) {
            AfSoftInput.toggleSoftInput(mView);
        }
    }

    public static class Builder {

        /**
         * These fields are package-visible, so BottomInputDialog reads them directly when it fills
         * its views.
         */
        CharSequence title;
        CharSequence value;
        CharSequence hint;
        CharSequence message;
        int type;

        DialogBuilder.InputTextListener listener;
        DialogBuilder.InputTextCancelable cancelable;

        public Builder setHint(CharSequence hint) {
            this.hint = hint;
            return this;
        }


        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }


        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setType(int type) {
            this.type = type;
            return this;
        }


        public Builder setValue(CharSequence value) {
            this.value = value;
            return this;
        }

        /**
         * Also records the listener as the cancel callback when it implements InputTextCancelable,
         * so one object can handle both buttons.
         */
        public Builder setListener(DialogBuilder.InputTextListener listener) {
            this.listener = listener;
            if (listener instanceof DialogBuilder.InputTextCancelable) {
                this.cancelable = (DialogBuilder.InputTextCancelable) listener;
            }
            return this;
        }

        /**
         * Each call builds a fresh BottomDialog and BottomInputDialog. The sheet lightly dims the
         * background, ignores taps outside, and is shown under the tag BottomDialog before it is
         * returned.
         */
        public BottomDialog show(FragmentManager fragmentManager) {
            BottomDialog bottomDialog = BottomDialog.create(fragmentManager);
            bottomDialog.setViewListener(new BottomInputDialog(this, bottomDialog));
            bottomDialog.setLayoutRes(R.layout.dialog_input_text);
            bottomDialog.setDimAmount(0.1f);
            bottomDialog.setCancelOutside(false);
            bottomDialog.setTag("BottomDialog");
            bottomDialog.show();
            return bottomDialog;
        }
    }
}
