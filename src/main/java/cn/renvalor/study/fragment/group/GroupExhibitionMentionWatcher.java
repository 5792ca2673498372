/*
 * Watches the post input and writes straight into the owning fragment's mAntUserList and
 * mPost.AntUserIdList. Typing a single '@' opens GroupAntUserFragment, and the chosen user is
 * appended to the text and recorded. Deleting a multi-character span that starts at '@' drops one
 * matching user. Deleting one character selects a trailing @word. Any other edit recolours every
 * @word.
 */
package cn.renvalor.study.fragment.group;

import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.widget.EditText;

import cn.renvalor.study.$;
import cn.renvalor.study.TeeStudy;
import cn.renvalor.study.model.service3.group.GroupAntUser;

import com.valnora.R;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Handles @mentions in the post input: picks users, keeps the mentioned-user list in sync and highlights mentions.
 */
class GroupExhibitionMentionWatcher implements TextWatcher {
    final GroupExhibitionFragment owner;
    final EditText edit;

    GroupExhibitionMentionWatcher(GroupExhibitionFragment fragment, EditText editText) {
        owner = fragment;
        edit = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // The text after the deleted '@', up to the end of the input, is compared with the
        // mentioned names: exact matches first, then names that start with it. Only the first
        // match is removed.
        if (count > 1 && after == 0) {
            if (s.charAt(start) == '@') {
                final CharSequence text = s.subSequence(start + 1, s.length());
                List<GroupAntUser> users = $.query(owner.mAntUserList.values())
                        .where(gau -> gau.Name.contentEquals(text)).toList();
                if (users.isEmpty()) {
                    users = $.query(owner.mAntUserList.values())
                            .where(gau -> gau.Name.startsWith(text.toString())).toList();
                }
                if (!users.isEmpty()) {
                    owner.mAntUserList.remove(users.get(0).UserId);
                    if (owner.mAntUserList.isEmpty()) {
                        // The id list returns to null once no mentions remain, the same as the
                        // fragment's reset state.
                        owner.mPost.AntUserIdList = null;
                    } else {
                        owner.mPost.AntUserIdList = TeeStudy.gson.toJson($.query(owner.mAntUserList.values()).map(a -> a.UserId));
                    }
                }
            }
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // A repeated user gets their '@' deleted with a toast. A new user is appended with
        // parenthesised digits stripped, so "Li(12)" becomes "Li ". The listener is detached
        // around setText so the rewrite does not trigger this watcher again.
        if (count == 1 && before == 0) {
            if (s.charAt(start) == '@' && s instanceof Editable) {
                GroupAntUserFragment.start(owner, owner.mExhibition.GroupConfig, user -> {
                    Editable editable = (Editable) s;
                    if (owner.mAntUserList.containsKey(user.UserId)) {
                        owner.toast("已经@（艾特）过了");
                        editable.delete(start, start + 1);
                    } else {
                        owner.mAntUserList.put(user.UserId, user);
                        owner.mPost.AntUserIdList = TeeStudy.gson.toJson($.query(owner.mAntUserList.values()).map(a -> a.UserId));
                        editable.append(user.Name.replaceAll("[\\(（]\\d+[\\)）]", ""));
                        editable.append(' ');
                    }
                    edit.removeTextChangedListener(this);
                    edit.setText(markAt(editable));
                    edit.setSelection(editable.length());
                    edit.addTextChangedListener(this);
                });
            }
        } else if (count == 0 && before == 1) { //删除更新光标
            // After a single-character deletion, if the text ends in "@word", that whole word is
            // selected so the next delete removes it at once.
            Matcher matcher = Pattern.compile("^.*(@\\w+)$").matcher(s);
            if (matcher.find()) {
                edit.removeTextChangedListener(this);
                String at = matcher.group(1);
                edit.setSelection(s.length() - at.length(), s.length());
                edit.addTextChangedListener(this);
            }
        } else {
            markAt(s);
        }
    }

    /**
     * Colours each "@" followed by word characters orange, in place when the text is already
     * Spannable and on a new SpannableString otherwise.
     */
    private CharSequence markAt(CharSequence s) {
        Pattern pattern = Pattern.compile("@(\\w+)");
        Spannable spannable;
        if (s instanceof Spannable) {
            spannable = (Spannable) s;
        } else {
            spannable = new SpannableString(s);
        }
        Matcher matcher = pattern.matcher(spannable);
        int color = owner.getResources().getColor(R.color.colorOrange);
        while (matcher.find()) {
            ForegroundColorSpan span = new ForegroundColorSpan(color);
            spannable.setSpan(span, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
