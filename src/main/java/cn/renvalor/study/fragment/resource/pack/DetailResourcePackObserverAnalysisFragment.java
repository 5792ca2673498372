/*
 * The parent analysis page with its class manager section hidden, for observers.
 */
package cn.renvalor.study.fragment.resource.pack;

import cn.renvalor.study.app.R;

public class DetailResourcePackObserverAnalysisFragment extends DetailResourcePackAnalysisFragment {

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        $(R.id.pack_analysis_class_manager).gone();
    }

}
