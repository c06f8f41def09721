/*
 * Shows a title-less star-rating dialog and records the user's choice in the private "rating"
 * preferences under the key "show rating". Four or more stars tries to open a fixed store page. A
 * lower rating, or a failure to open the store, shows a thank-you toast, and both paths then store
 * 2 and close. Cancel also stores 2, while exit stores 1. The preferences are opened in the
 * constructor, so prefs is ready before the dialog is first shown.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmenix.igsaver.R;

public class RatingDialog extends Dialog {

    private Context context;

    public SharedPreferences prefs;

    private TextView cancelButton;
    private TextView exitButton;

    private RatingBar ratingBar;

    public RatingDialog(Context context) {
        super(context);
        this.context = context;
        prefs = context.getSharedPreferences("rating", Context.MODE_PRIVATE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_rating2222);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        exitButton =  findViewById(R.id.exit);
        cancelButton =  findViewById(R.id.cancel);
        ratingBar =  findViewById(R.id.rating_bar);
        // fromUser is ignored, so the first rating change of any kind opens the store or shows the
        // toast, stores the value and closes the dialog.
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {

                if (rating >= 4) {
                    // startActivity throws when no app handles the market: URI; the catch shows
                    // the toast instead, so the dialog still closes normally.
                    try {
                         Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("market://details?id=com.example.igsaver"));
                        getContext().startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getContext(), "Thank you for your rating", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getContext(), "Thank you for your rating", Toast.LENGTH_LONG).show();
                }

                // commit writes synchronously on the UI thread. Cancel stores the same value 2,
                // and only exit stores 1.
                prefs.edit().putInt("show rating",2).commit();
                dismiss();
            }
        });

        setCanceledOnTouchOutside(false);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // dismiss runs first, but the write still happens within this same click.
                prefs.edit().putInt("show rating",2).commit();
            }
        });

        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                prefs.edit().putInt("show rating",1).commit();
            }
        });

    }
}
