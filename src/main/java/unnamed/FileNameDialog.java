/*
 * Shows a title-less dialog where the user edits a save folder and a file name for a video or an
 * image, then passes both strings to a listener. onCreate inflates the layout and binds every view
 * field, so setMediaType and both setTitle overrides work only after the dialog has been created;
 * before that the fields are null. setMediaType fills the folder field, clears the name field and
 * shows a sample name as a hint. OK hands the current text of both fields to the listener, if one
 * is set, and closes the dialog, while Cancel only closes it.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenmenix.igsaver.R;

public class FileNameDialog extends Dialog {

    /**
     * Callback for the OK button; path and name are the raw field texts, so either may be an empty
     * string.
     */
    public interface FileNameListener {

        void onNameConfirmed(String path, String name);

    }

    private TextView titleView;
    private TextView nameLabel;

    public EditText pathEdit;
    public EditText nameEdit;

    private Button okButton;
    private Button cancelButton;

    public FileNameListener listener;

    public FileNameDialog(Context context) {
        super(context);
    }

    public void setListener(FileNameListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the title, label, default folder and hint for one media kind; the name text is cleared
     * each time so an earlier entry is not carried over to the next save.
     */
    public void setMediaType(boolean isVideo) {

        if (isVideo) {

            setTitle("Set Video Name");

            nameLabel.setText("Video Name");

            pathEdit.setText(AppSettings.externalStoragePath + "/InstaDownload/Videos");

            nameEdit.setText("");
            nameEdit.setHint("Inst-video.mp4");

        } else {

            setTitle("Set Image Name");

            nameLabel.setText("Image Name");

            pathEdit.setText(AppSettings.externalStoragePath + "/InstaDownload/Images");

            nameEdit.setText("");
            nameEdit.setHint("Inst-image.jpg");

        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window title bar is removed, which is why both setTitle overrides write into
        // titleView. The feature request has to come before setContentView, because the window
        // rejects feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_custom2);
        // A transparent window background lets the layout's own background show instead of the
        // default dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        this.titleView =  findViewById(R.id.dialog_title_tv);
        this.nameLabel =  findViewById(R.id.dialog_name_tv);
        this.pathEdit =  findViewById(R.id.dialog_path_edt);
        this.nameEdit =  findViewById(R.id.dialog_name_edt);
        this.okButton =  findViewById(R.id.dialog_bt_ok);
        this.cancelButton =  findViewById(R.id.dialog_bt_cancel);

        // Touches outside the dialog do not close it, so the buttons or the back key are the ways
        // out.
        setCanceledOnTouchOutside(false);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With no listener set, the entered values are dropped and the dialog just closes.
                if (listener != null) {
                    listener.onNameConfirmed(pathEdit.getText().toString(), nameEdit.getText().toString());
                }

                dismiss();

            }
        });

    }

    @Override
    public void setTitle(int titleId) {
        titleView.setText(titleId);
    }

    /**
     * A null title is ignored and the previous text stays.
     */
    @Override
    public void setTitle(CharSequence title) {
        if (title != null)
            titleView.setText(title);
    }

}
