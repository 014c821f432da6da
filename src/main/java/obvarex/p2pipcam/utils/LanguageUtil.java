package obvarex.p2pipcam.utils;

import android.content.Context;

public class LanguageUtil {

	// true when the app shows the given language (e.g. "fr")
	public static boolean isLoadlanguage(Context context, String language) {
		return context.getResources().getConfiguration().locale.getLanguage().equals(language);
	}
}
