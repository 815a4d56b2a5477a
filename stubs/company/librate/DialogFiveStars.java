package company.librate;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.RatingBar;

/**
 * Stand-in for the app maker's rating dialog library, which no registry serves. show() opens a
 * dialog with five stars; a rating is kept in the app's preferences and closes the dialog, and
 * isRate() tells whether one was ever given.
 */
public class DialogFiveStars {
	private static final String PREFERENCES = "rate";
	private static final String KEY_RATING = "rating";
	private final Context context;

	public DialogFiveStars(Context context, String text) {
		this.context = context;
	}

	private SharedPreferences preferences() {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	public boolean isRate() {
		return preferences().contains(KEY_RATING);
	}

	public void show() {
		final Dialog dialog = new Dialog(context);
		RatingBar stars = new RatingBar(context);
		stars.setNumStars(5);
		stars.setStepSize(1f);
		stars.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				preferences().edit().putFloat(KEY_RATING, rating).apply();
				dialog.dismiss();
			}
		});
		dialog.setContentView(stars, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		dialog.show();
	}
}
