// Stand-in for the CheckView library, which no registry serves: written from this app's callers
// (layouts, Register and Details call check()). Checked, it shows one solid green circle.
package cdflynn.android.library.checkview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CheckView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean checked;

    public CheckView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.rgb(46, 160, 67));
    }

    public void check() {
        checked = true;
        invalidate();
    }

    public boolean isChecked() {
        return checked;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (checked) {
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, paint);
        }
    }
}
