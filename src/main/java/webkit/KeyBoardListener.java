package webkit;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * 软键盘弹出时把页面内容的高度缩到可见区域，使网页输入框不被键盘挡住
 */
public class KeyBoardListener {
    private final Activity activity;
    private View mChildOfContent;
    private int usableHeightPrevious;

    private KeyBoardListener(Activity activity) {
        this.activity = activity;
    }

    public static KeyBoardListener getInstance(Activity activity) {
        return new KeyBoardListener(activity);
    }

    public void init() {
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        mChildOfContent = content.getChildAt(0);
        if (mChildOfContent == null) {
            return;
        }
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
    }

    private void possiblyResizeChildOfContent() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        int usableHeightNow = r.bottom - r.top;
        if (usableHeightNow != usableHeightPrevious && usableHeightNow > 0) {
            int fullHeight = mChildOfContent.getRootView().getHeight();
            ViewGroup.LayoutParams params = mChildOfContent.getLayoutParams();
            // 可见高度比整屏少四分之一以上时视为键盘弹出
            params.height = fullHeight - usableHeightNow > fullHeight / 4 ? usableHeightNow : ViewGroup.LayoutParams.MATCH_PARENT;
            mChildOfContent.requestLayout();
            usableHeightPrevious = usableHeightNow;
        }
    }
}
