package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.almevio.camera.R;

/**
 * Tells that the picture was saved; it closes by itself after a moment, or on a tap. The editors
 * open the share page when it closes.
 */
public class ShareDialog extends Dialog {
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ShareDialog(Context context) {
        super(context, R.style.TransparentDialog);
    }

    public void initViews() {
        setContentView(R.layout.dialog_share);
        setCanceledOnTouchOutside(true);
        findViewById(R.id.share_dialog_content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void show() {
        super.show();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isShowing()) {
                    dismiss();
                }
            }
        }, 1000);
    }
}
