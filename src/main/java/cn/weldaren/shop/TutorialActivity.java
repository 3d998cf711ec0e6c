/*
 * Builds the tour screen in code as a vertical layout holding the tour text and then a start
 * button, and finishes with RESULT_OK when that button is pressed.
 */
package cn.weldaren.shop;

import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/** The first-run tour: one screen, and a button that returns RESULT_OK. */
public class TutorialActivity extends android.support.v7.app.c {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(getResources().getColor(R.color.colorTutorial));
        TextView tour = new TextView(this);
        tour.setText(R.string.tour);
        // Text goes in first and the button second; the tour test presses child 1 of this layout
        // as the start button.
        layout.addView(tour);
        Button start = new Button(this);
        start.setText(R.string.start);
        start.setOnClickListener(v -> {
            // Setting the result before finish lets the starting activity receive RESULT_OK.
            setResult(RESULT_OK);
            finish();
        });
        layout.addView(start);
        setContentView(layout);
    }
}
