package mall;

import android.content.Intent;
import android.os.Bundle;

import com.seltarix.icm.icmapp.activity.BaseActivity;

/**
 * 网页页面基类：依次设置布局、初始化控件、按启动 Intent 载入页面
 */
public abstract class WebViewBaseActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContentView();
        initViews();
        init(getIntent());
    }

    protected abstract void initContentView();

    protected abstract void initViews();

    protected abstract void init(Intent intent);

    /** 显示加载提示 */
    public abstract void showLoading();

    /** 隐藏加载提示 */
    public abstract void hidLoading();
}
