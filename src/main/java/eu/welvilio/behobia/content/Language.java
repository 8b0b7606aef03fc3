/*
 * Pairs each of the five offered languages with its two-letter ISO 639-1 key and its name as
 * written in that language. Declaration order fixes ordinal() and the order of values().
 */
package eu.welvilio.behobia.content;

/**
 * The languages the app offers, each with its ISO 639-1 key and its name in that language.
 */
public enum Language {
	EUSKARA("eu", "Euskara"),
	KATALUNIERA("ca", "Català"),
	CASTELLANO("es", "Castellano"),
	FRANTSESA("fr", "Français"),
	INGELESA("en", "English");

	private final String mIsoKey;
	private final String mName;

	Language(String isoKey, String name) {
		mIsoKey = isoKey;
		mName = name;
	}

	public String getIsoKey() {
		return mIsoKey;
	}

	public String getName() {
		return mName;
	}
}
