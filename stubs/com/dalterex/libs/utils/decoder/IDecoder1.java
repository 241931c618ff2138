package com.dalterex.libs.utils.decoder;

/**
 * Stand-in for the maker's decoder interface (see FFmpegRtsJniLib).
 */
public interface IDecoder1 {

    void init(boolean debug, boolean hardware);

    void setOptions(String key, String value, int flags);

    /**
     * Decodes the stream at url until it ends or stop is called; 1 is a normal end.
     */
    int decode(String url, JniDecoderListener listener);

    void stop();

    /**
     * 1 once no decode runs.
     */
    int isStopped();

    interface JniDecoderListener {
        /**
         * A decoded picture, its pixels as ARGB ints, row by row.
         */
        void onFrame(int[] argb, int width, int height);
    }
}
