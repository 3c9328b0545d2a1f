package com.dallemex.citymanager.activity;

import com.dallemex.citymanager.fragment.ProblemEnterpriseFragment;
import com.dallemex.citymanager.fragment.ProblemEnterpriseMediaFragment;
import com.dallemex.datautils.entity.UploadTextInfo;

import java.util.List;
import java.util.Map;

/**
 * 百人百企：企业诉求上报。上报流程同问题上报，只换成企业诉求的两页。
 */
public class ProblemEnterpriseActivity extends ProblemReportActivity {

    @Override
    protected void initFragmentList() {
        mInfoFragment = new ProblemEnterpriseFragment();
        mMediaFragment = new ProblemEnterpriseMediaFragment();
    }

    @Override
    protected UploadTextInfo reportData() {
        return ((ProblemEnterpriseFragment) mInfoFragment).reportData();
    }

    @Override
    protected List<String> getPictures() {
        return ((ProblemEnterpriseMediaFragment) mMediaFragment).getPictures();
    }

    @Override
    protected List<Map<String, String>> getSounds() {
        return ((ProblemEnterpriseMediaFragment) mMediaFragment).getSounds();
    }

    @Override
    protected void resetData() {
        ((ProblemEnterpriseFragment) mInfoFragment).resetData();
        ((ProblemEnterpriseMediaFragment) mMediaFragment).resetMedia();
    }

    @Override
    protected void setTaskIdText() {
        ((ProblemEnterpriseFragment) mInfoFragment).setTaskIdText();
    }
}
