/*
 * Lists three kinds of request, one for each file action.
 */
package io.obsania.linerider

enum class RequestCode {
    SELECT_AUDIO_FILE,
    SELECT_TRACK_FILE,
    EXPORT_TRACK_FILE
}
