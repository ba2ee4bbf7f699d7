// Stand-in for the support library's DrawerLayout: the first child is the content and the last
// child is the drawer, shown over the content while open and hidden while closed.
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class DrawerLayout extends FrameLayout {

    public DrawerLayout(Context context, AttributeSet attrs) { super(context, attrs); }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        drawer().setVisibility(View.GONE);
    }

    private View drawer() { return getChildAt(getChildCount() - 1); }

    public void setDrawerListener(DrawerListener listener) {
    }

    public void openDrawer(int gravity) {
        drawer().setVisibility(View.VISIBLE);
        drawer().bringToFront();
    }

    public void closeDrawer(int gravity) { drawer().setVisibility(View.GONE); }

    public boolean isDrawerOpen(int gravity) { return drawer().getVisibility() == View.VISIBLE; }

    public interface DrawerListener {
    }
}
