/*
 * A bottom sheet for writing a reply: typed text with emoji or recorded voice clips, plus picked
 * images, an optional grade and two optional checkboxes. Builder collects the options, and show()
 * makes the dialog from that builder and a fragment manager, then keeps posting a task until the
 * Dialog exists so it can attach itself as the cancel listener. When its view is bound without a
 * builder the panel closes itself; otherwise onViewCreated copies the builder's settings onto the
 * views and wires the mode switch, emoji toggle and submit button. isInput is shared by the switch
 * and submit and decides whether text or voices are sent, and the builder reference is cleared in
 * onDestroy.
 */
package cn.renvalor.study.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentManager;

import cn.renvalor.study.app.R;
import cn.renvalor.study.model.service3.common.Voice;
import cn.renvalor.study.widget.SelectImagesView;
import cn.renvalor.study.widget.VoiceButtons;
import cn.renvalor.study.widget.emoji.EmojiPanel;
import cn.renvalor.study.widget.voice.AudioRecordButton;

import com.andframe.$;
import com.andframe.annotation.inject.InjectDelayed;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.view.BindView;
import com.andframe.annotation.view.BindViewCreated;
import com.andframe.api.pager.Pager;
import com.andframe.api.query.ViewQuery;
import com.andframe.api.task.handler.LoadSuccessHandler;
import com.andframe.feature.AfSoftInput;
import com.andframe.impl.helper.ViewQueryHelper;
import com.andframe.impl.viewer.AfView;
import com.andframe.util.android.AfDensity;
import com.valnora.api.ApPager;
import com.orhanobut.logger.Logger;

import java.util.Collections;
import java.util.List;

import me.shaohui.bottomdialog.BottomDialog;

import sj.keyboard.widget.EmoticonsEditText;

@BindLayout(R.layout.dialog_input_panel)
public class BottomInputPanelDialog extends BottomDialogPager
        implements DialogInterface.OnCancelListener, AfSoftInput.OnSoftInputToggleListener {

    /**
     * Helper over the root view, made in bindView; every lookup by id below goes through it.
     */
    private ViewQuery<? extends ViewQuery<?>> viewQuery;
    /**
     * Caller's options; null for a panel re-created by the system and cleared in onDestroy, so
     * handlers that read it assume the panel is still live.
     */
    private Builder builder;
    /**
     * Root view, measured by hideSoftInput to tell whether the keyboard has pushed the panel up.
     */
    private View mView;

    @BindView
    private VoiceButtons mVoiceButtons;

    @BindView
    private EmoticonsEditText mEtInput;

    @BindView
    private SelectImagesView mImagesView;

    @BindView
    private AudioRecordButton mRecordButton;

    @BindView
    private EmojiPanel mEmojiPanel;

    /**
     * True while the text field is shown, false in voice mode; flipped by the switch and read on
     * submit to pick text or voices.
     */
    private boolean isInput = true;

    /**
     * Used by the system to make the panel again after a rotation or a restore; the caller's
     * builder is gone then, so that panel closes (see bindView).
     */
    public BottomInputPanelDialog() {
    }

    /**
     * Only Builder.show calls this.
     */
    private BottomInputPanelDialog(Builder builder, FragmentManager fm) {
        this.builder = builder;
        this.setFragmentManager(fm);
    }

    @Override
    public void bindView(View view) {
        mView = view;
        // Made before the builder check, so hideSoftInput still has a view to measure if a
        // builder-less panel is cancelled.
        viewQuery = ViewQueryHelper.newHelper(new AfView(mView));
        // Without a builder, onViewCreated would read null fields, so the panel closes instead;
        // state loss is allowed because this path runs during a restore.
        if (builder == null) {
            dismissAllowingStateLoss();
            return;
        }
        super.bindView(view);
    }

    @InjectDelayed(300)
    private void onDelayed() {
        // Raises the keyboard on the text field once the annotation's delay has passed.
        AfSoftInput.showSoftInput(viewQuery.query(R.id.dip_input).view());
    }

    @BindViewCreated
    private void onViewCreated() {
        mImagesView.setPager(this);
        viewQuery.query(R.id.dip_title).textGoneIfEmpty(builder.title);
        viewQuery.query(R.id.dip_grade_lyt).visible(builder.showGrade);
        viewQuery.query(R.id.dip_share_note).visible(builder.showShare);
        // The rating starts at 5 when the grade row is shown and at 0 when hidden, and submit
        // reads this rating back.
        viewQuery.query(R.id.dip_grade).rating(builder.showGrade ? 5 : 0);
        viewQuery.query(R.id.dip_record_position).visible(builder.showRecord);
        // The checkbox row stays visible if either checkbox is wanted.
        viewQuery.query(R.id.dip_checkbox_lyt).visible(builder.showRecord || builder.showShare);
        viewQuery.query(R.id.dip_input).hint(builder.hint);
        // Acts only when the current pager is an ApPager, and the mode flips only inside the
        // callback given to its recording-permission check.
        viewQuery.query(R.id.dip_switch).clicked(view -> {
            Pager pager = $.pager().currentPager();
            if (pager instanceof ApPager) {
                ((ApPager) pager).doRecordAudioWithPermissionCheck(() -> {
                    // Assigns, then tests the new value: from text mode (true) a tap makes it
                    // false and shows the voice area; a second tap makes it true and brings the
                    // text field back.
                    if (isInput = !isInput) {
                        viewQuery.query(R.id.dip_switch_icon).image(R.mipmap.icon_key_voice);
                        viewQuery.query(R.id.dip_input).visible();
                        viewQuery.query(R.id.dip_voice).invisible();

                    } else {
                        viewQuery.query(R.id.dip_switch_icon).image(R.mipmap.icon_key_board);
                        viewQuery.query(R.id.dip_input).invisible();
                        viewQuery.query(R.id.dip_voice).visible();
                        hideSoftInput();
                        // The emoji panel writes into the now hidden text field, so it is removed
                        // too.
                        viewQuery.with(mEmojiPanel).gone();
                    }
                });
            }
        }).clickable(builder.voiceEnable);
        viewQuery.query(R.id.dip_switch_icon).image(builder.voiceEnable ? R.mipmap.icon_key_voice : R.mipmap.icon_key_board);
        viewQuery.query(R.id.dip_submit).clicked(view -> {
            if (builder.listener != null) {
                // Text mode sends an empty voice list and voice mode sends empty text; images,
                // grade and both checkboxes are sent in either mode.
                String content = isInput ? mEtInput.getText().toString() : "";
                List audios = isInput ? Collections.emptyList() : mVoiceButtons.getVoices();
                // The listener returns true to close the panel; false keeps it open with
                // everything entered. With no listener, submit just closes.
                if (builder.listener.onSubmit(mImagesView.getImageAndFiles(),
                        audios, content, viewQuery.query(R.id.dip_grade).rating(),
                        viewQuery.query(R.id.dip_record_position).isChecked(),
                        viewQuery.query(R.id.dip_share_note).isChecked())) {
                    hideSoftInput();
                    dismiss();
                }
            } else {
                hideSoftInput();
                dismiss();
            }
        });
        if (builder.view != null) {
            viewQuery.query(R.id.dip_view_lyt).addView(builder.view);
        }
        if (builder.initEditText != null) {
            // Runs before the preset value is written on the next step, so that write comes after
            // anything this hook does.
            builder.initEditText.onSuccess(mEtInput);
        }
        viewQuery.query(R.id.dip_input).text(builder.value)
                .selection(builder.value == null ? 0 : builder.value.length());
        // Flagged as granted here because the switch reveals the voice area only from within the
        // permission-checked callback.
        mRecordButton.setHasRecordPermissions(true);
        // Each finished recording becomes a Voice with its file path and duration cast to int,
        // marked read, and is added to mVoiceButtons, which submit reads in voice mode.
        mRecordButton.setAudioFinishRecorderListener((duration, recordVoicePath) -> {
            Voice audio = new Voice();
            audio.Url = recordVoicePath;
            audio.TimeLen = (int) duration;
            audio.IsReaded = true;
            mVoiceButtons.addVoice(audio);
        });
        mEmojiPanel.setEditText(mEtInput);
        mImagesView.setLinkSettingClick(builder.linkListener);
        // Touching the field closes an open emoji panel and brings back the face icon and switch;
        // returning false leaves the touch to the field itself.
        mEtInput.setOnTouchListener((view, event) -> {
            if (!mEtInput.isFocused()) {
                mEtInput.setFocusable(true);
                mEtInput.setFocusableInTouchMode(true);
            }
            if (mEmojiPanel.getVisibility() == View.VISIBLE) {
                mEmojiPanel.setVisibility(View.GONE);
                viewQuery.query(R.id.dip_face).image(R.drawable.icon_face_nomal);
                viewQuery.query(R.id.dip_switch_icon).toParent().visible();
            }
            return false;
        });

        // Swaps between the emoji panel and the keyboard; the switch's parent is hidden while the
        // panel is open, so voice mode cannot be entered from there.
        viewQuery.query(R.id.dip_face).clicked(view -> {
            if (mEmojiPanel.getVisibility() == View.GONE) {
                hideSoftInput();
                mEmojiPanel.setVisibility(View.VISIBLE);
                viewQuery.query(R.id.dip_face).image(R.drawable.icon_face_pop);
                viewQuery.query(R.id.dip_switch_icon).toParent().gone();
            } else {
                mEmojiPanel.setVisibility(View.GONE);
                viewQuery.query(R.id.dip_face).image(R.drawable.icon_face_nomal);
                viewQuery.query(R.id.dip_switch_icon).toParent().visible();
                AfSoftInput.showSoftInput(mEtInput);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the caller's listener, view and handlers once the dialog is destroyed.
        builder = null;
    }

    @Override
    public void onSoftInputShow() {
        Logger.d("onSoftInputShow");
    }

    @Override
    public void onSoftInputHide() {
        Logger.d("onSoftInputHide");
    }

    /**
     * Toggles rather than hides, so the keyboard must be known to be up first. Example: screen
     * 1920 px, view 600 px gives top 1320; a view pushed up to y 800 is above that, so the
     * keyboard is toggled, while a view resting at 1320 is left alone.
     */
    private void hideSoftInput() {
        int[] location = new int[2];
        mView.getLocationOnScreen(location);
        int heightPixels = AfDensity.getHeightPixels();
        int top = heightPixels - mView.getHeight();
        // only toggle when the panel has been pushed up by the soft keyboard
        if (location[1] < top) {
            AfSoftInput.toggleSoftInput(mView);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards picker results so chosen images reach the image grid.
        mImagesView.onActivityResult(data, requestCode, resultCode);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Back presses and outside taps cancel the dialog; the keyboard is closed with it.
        hideSoftInput();
    }

    public interface OnInputPanelListener {
        /**
         * Returning true closes the panel. grade is the dip_grade rating, readed the
         * dip_record_position checkbox and shared the dip_share_note checkbox.
         */
        boolean onSubmit(List<String> image, List<String> voices, String text, float grade, boolean readed, boolean shared);
    }

    /**
     * Holds settings that onViewCreated reads; setTitle and setView return nothing, so they cannot
     * be chained.
     */
    public static class Builder {

        boolean voiceEnable;
        CharSequence hint;
        String title;
        int type;
        CharSequence value;
        boolean showGrade;
        boolean showRecord;
        boolean showShare;
        View.OnClickListener linkListener;
        OnInputPanelListener listener;
        LoadSuccessHandler<EditText> initEditText;
        View view;

        public Builder(boolean voiceEnable) {
            this.voiceEnable = voiceEnable;
        }

        public Builder setHint(CharSequence hint) {
            this.hint = hint;
            return this;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public Builder setType(int type) {
            this.type = type;
            return this;
        }

        public Builder setValue(CharSequence value) {
            this.value = value;
            return this;
        }

        public Builder showGrade(boolean showGrade) {
            this.showGrade = showGrade;
            return this;
        }

        public Builder showRecord(boolean showRecord) {
            this.showRecord = showRecord;
            return this;
        }

        public Builder showShare(boolean showShare) {
            this.showShare = showShare;
            return this;
        }

        public Builder setLinkListener(View.OnClickListener linkListener) {
            this.linkListener = linkListener;
            return this;
        }

        public Builder setListener(OnInputPanelListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setInitEditText(LoadSuccessHandler<EditText> initEditText) {
            this.initEditText = initEditText;
            return this;
        }

        public void setView(View view) {
            this.view = view;
        }

        /**
         * Builds and shows the panel with this builder, a light dim and cancel on outside touch,
         * and returns it at once, before its Dialog exists.
         */
        public BottomDialog show(FragmentManager fm) {

            BottomInputPanelDialog panelDialog = new BottomInputPanelDialog(this, fm);
            panelDialog.setViewListener(panelDialog);
            panelDialog.setLayoutRes(R.layout.dialog_input_panel);
            panelDialog.setDimAmount(0.1f);
            panelDialog.setCancelOutside(true);
            panelDialog.setTag("BottomDialog");
            panelDialog.show();
            // the dialog is created asynchronously; retry until it exists
            $.dispatch(new Runnable() {
                @Override
                public void run() {
                    Dialog dialog = panelDialog.getDialog();
                    if (dialog != null) {
                        // The listener goes on the Dialog, so a cancel reaches onCancel and closes
                        // the keyboard; each retry is a fresh post of this same task.
                        dialog.setOnCancelListener(panelDialog);
                    } else {
                        $.dispatch(this);
                    }
                }
            });
            return panelDialog;
        }

    }

}
