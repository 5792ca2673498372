/*
 * Bottom sheet that fills four code views with four different random digits and closes from its
 * cancel button. Digits are drawn without replacement from 0 to 9, so no digit repeats.
 */
package cn.renvalor.study.fragment.group;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.renvalor.study.$;
import cn.renvalor.study.app.R;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GroupRemoteFragment extends BottomSheetDialogFragment {
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_group_remote, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        List<Integer> idList = Arrays.asList(R.id.group_remote_code1, R.id.group_remote_code2, R.id.group_remote_code3, R.id.group_remote_code4);
        // Copied into an ArrayList because the list returned by Arrays.asList has a fixed size and
        // cannot take remove.
        List<Integer> numList = new ArrayList<>(Arrays.asList(1,2,3,4,5,6,7,8,9,0));

        $.query(view).query(R.id.group_remote_cancel).clicked(v -> dismiss());
        for (Integer id : idList) {
            int index = $.random.nextInt(numList.size());
            $.query(view).query(id).text(String.valueOf(numList.get(index)));
            // index is an int, so this removes by position, not by value. For example, index 3 of
            // [1..9,0] shows 4, and the next draw picks from the nine digits left.
            numList.remove(index);
        }
    }
}
