/*
 * Stores playback preferences (media strategy, bandwidth, closed-caption channel, and a language
 * code plus display name) behind one interface with two implementations. DefaultMediaConfigurator
 * persists each value in a private SharedPreferences file, one for video and one for audio; its
 * session methods just call the default ones, so both views share one stored value.
 * TransientMediaConfigurator keeps bandwidth, caption and language in memory as separate default
 * and session fields, and sends only the strategy through to a wrapped configurator. beginSession
 * then turns the defaults set so far into the session values and clears the defaults.
 */
package com.garlavo.media.control;

import android.content.Context;
import android.content.SharedPreferences;

public interface MediaConfigurator {

    MediaStrategy getMediaStrategy();

    void setMediaStrategy(MediaStrategy strategy);

    int getDefaultBandwidth();

    int getSessionBandwidth();

    void setDefaultBandwidth(int bandwidth);

    void setSessionDefaultBandwidth(int bandwidth);

    int getDefaultClosedCaption();

    int getSessionClosedCaption();

    void setDefaultClosedCaption(int channel);

    void setSessionDefaultClosedCaption(int channel);

    String getDefaultLanguage();

    String getSessionLanguage();

    String getDefaultLanguageName();

    String getSessionLanguageName();

    void setDefaultLanguage(String language, String name);

    void setSessionDefaultLanguage(String language, String name);

    void beginSession();

    /**
     * Persistent implementation in which default and session values are the same stored entries.
     */
    class DefaultMediaConfigurator implements MediaConfigurator {

        /**
         * The INIT_ constants are what the getters return when a key has never been written: null
         * for the language and name, 0 for bandwidth and caption channel.
         */
        protected static final String INIT_LANGUAGE = null;

        protected static final String INIT_NAME = null;

        protected static final int INIT_BANDWIDTH = 0;

        protected static final int INIT_CLOSED_CAPTION = 0;

        protected final SharedPreferences mPreferences;

        protected final MediaStrategy mStrategy = new MediaStrategy();

        /**
         * The video and audio factories use different preference file names, so the two media
         * kinds keep separate settings.
         */
        public static DefaultMediaConfigurator newVideoInstance(Context context) {
            return new DefaultMediaConfigurator(context, "_garlavo_default_media_configurator_video");
        }

        public static DefaultMediaConfigurator newAudioInstance(Context context) {
            return new DefaultMediaConfigurator(context, "_garlavo_default_media_configurator_audio");
        }

        public DefaultMediaConfigurator(Context context, String name) {
            mPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        }

        /**
         * Returns the same MediaStrategy object on every call, cleaned and refilled from the
         * stored "_strategy" string (null if never saved), so a caller holding an earlier result
         * sees its contents replaced.
         */
        @Override
        public MediaStrategy getMediaStrategy() {
            MediaStrategy strategy = mStrategy;
            strategy.clean();
            String content = mPreferences.getString("_strategy", null);
            strategy.fromString(content);
            return strategy;
        }

        /**
         * The strategy is saved as its toString() form, which getMediaStrategy later parses with
         * fromString; apply() writes asynchronously.
         */
        @Override
        public void setMediaStrategy(MediaStrategy strategy) {
            String content = strategy.toString();
            mPreferences.edit().putString("_strategy", content).apply();
        }

        @Override
        public int getDefaultBandwidth() {
            return mPreferences.getInt("_bandwidth", INIT_BANDWIDTH);
        }

        /**
         * No separate session state here, so each session getter and setter below uses the
         * persisted default.
         */
        @Override
        public int getSessionBandwidth() {
            return getDefaultBandwidth();
        }

        @Override
        public void setDefaultBandwidth(int bandwidth) {
            mPreferences.edit().putInt("_bandwidth", bandwidth).apply();
        }

        @Override
        public void setSessionDefaultBandwidth(int bandwidth) {
            setDefaultBandwidth(bandwidth);
        }

        @Override
        public int getDefaultClosedCaption() {
            return mPreferences.getInt("_closed_caption", INIT_CLOSED_CAPTION);
        }

        @Override
        public int getSessionClosedCaption() {
            return getDefaultClosedCaption();
        }

        @Override
        public void setDefaultClosedCaption(int channel) {
            mPreferences.edit().putInt("_closed_caption", channel).apply();
        }

        @Override
        public void setSessionDefaultClosedCaption(int channel) {
            setDefaultClosedCaption(channel);
        }

        @Override
        public String getDefaultLanguage() {
            return mPreferences.getString("_language", INIT_LANGUAGE);
        }

        @Override
        public String getSessionLanguage() {
            return getDefaultLanguage();
        }

        @Override
        public String getDefaultLanguageName() {
            return mPreferences.getString("_name", INIT_NAME);
        }

        @Override
        public String getSessionLanguageName() {
            return getDefaultLanguageName();
        }

        @Override
        public void setDefaultLanguage(String language, String name) {
            // Code and name go through one editor and one apply(), so they are committed together.
            mPreferences.edit()
                    .putString("_language", language)
                    .putString("_name", name)
                    .apply();
        }

        @Override
        public void setSessionDefaultLanguage(String language, String name) {
            setDefaultLanguage(language, name);
        }

        /**
         * No session state to reset, since session values are the stored defaults.
         */
        @Override
        public void beginSession() {
            //do nothing
        }
    }

    /**
     * In-memory implementation whose default setters write both the default and the session field,
     * while session setters write only the session field. Example: setDefaultBandwidth(500), then
     * setSessionDefaultBandwidth(300), gives default 500 and session 300; beginSession() then
     * makes session 500 and default 0.
     */
    class TransientMediaConfigurator implements MediaConfigurator {

        /**
         * Used only for the media strategy, so the strategy is the one value that outlives this
         * object when the wrapped instance is persistent.
         */
        private final MediaConfigurator mConfigurator;

        private String mDefaultLanguage;

        private String mDefaultLanguageName;

        private int mDefaultBandwidth;

        private int mDefaultClosedCaptionChannel;

        private String mSessionLanguage;

        private String mSessionLanguageName;

        private int mSessionBandwidth;

        private int mSessionClosedCaptionChannel;

        public static TransientMediaConfigurator newVideoInstance(Context context) {
            return new TransientMediaConfigurator(DefaultMediaConfigurator.newVideoInstance(context));
        }

        public static TransientMediaConfigurator newAudioInstance(Context context) {
            return new TransientMediaConfigurator(DefaultMediaConfigurator.newAudioInstance(context));
        }

        /**
         * The wrapped configurator's bandwidth, caption and language are not read here; every
         * value starts at null or 0.
         */
        public TransientMediaConfigurator(MediaConfigurator configurator) {
            mConfigurator = configurator;
            reset();
        }

        @Override
        public MediaStrategy getMediaStrategy() {
            return mConfigurator.getMediaStrategy();
        }

        @Override
        public void setMediaStrategy(MediaStrategy strategy) {
            mConfigurator.setMediaStrategy(strategy);
        }

        @Override
        public int getDefaultBandwidth() {
            return mDefaultBandwidth;
        }

        @Override
        public int getSessionBandwidth() {
            return mSessionBandwidth;
        }

        @Override
        public void setDefaultBandwidth(int bandwidth) {
            // The chained assignment updates the session value as well, so a new default takes
            // effect at once in the current session.
            mDefaultBandwidth = mSessionBandwidth = bandwidth;
        }

        @Override
        public void setSessionDefaultBandwidth(int bandwidth) {
            mSessionBandwidth = bandwidth;
        }

        @Override
        public int getDefaultClosedCaption() {
            return mDefaultClosedCaptionChannel;
        }

        @Override
        public int getSessionClosedCaption() {
            return mSessionClosedCaptionChannel;
        }

        @Override
        public void setDefaultClosedCaption(int channel) {
            mDefaultClosedCaptionChannel = mSessionClosedCaptionChannel = channel;
        }

        @Override
        public void setSessionDefaultClosedCaption(int channel) {
            mSessionClosedCaptionChannel = channel;
        }

        @Override
        public String getDefaultLanguage() {
            return mDefaultLanguage;
        }

        @Override
        public String getSessionLanguage() {
            return mSessionLanguage;
        }

        @Override
        public String getDefaultLanguageName() {
            return mDefaultLanguageName;
        }

        @Override
        public String getSessionLanguageName() {
            return mSessionLanguageName;
        }

        @Override
        public void setDefaultLanguage(String language, String name) {
            mSessionLanguage = mDefaultLanguage = language;
            mSessionLanguageName = mDefaultLanguageName = name;
        }

        @Override
        public void setSessionDefaultLanguage(String language, String name) {
            mSessionLanguage = language;
            mSessionLanguageName = name;
        }

        /**
         * Same effect as setSessionDefaultLanguage, but callable only through this class.
         */
        public void setSessionLanguage(String language, String name) {
            mSessionLanguage = language;
            mSessionLanguageName = name;
        }

        /**
         * The copy has to come before reset(); the other order would copy the cleared null/0
         * values into the session. After this call the default getters return null/0 until a
         * default is set again.
         */
        @Override
        public void beginSession() {
            mSessionLanguage = mDefaultLanguage;
            mSessionLanguageName = mDefaultLanguageName;
            mSessionBandwidth = mDefaultBandwidth;
            mSessionClosedCaptionChannel = mDefaultClosedCaptionChannel;

            reset();
        }

        private void reset() {
            mDefaultLanguage = null;
            mDefaultLanguageName = null;
            mDefaultBandwidth = 0;
            mDefaultClosedCaptionChannel = 0;
        }
    }

}
