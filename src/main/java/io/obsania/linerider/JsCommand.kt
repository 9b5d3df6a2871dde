/*
 * Builds a call such as window['audio']['play'](1.0) from a method name, an optional object and
 * arguments.
 */
package io.obsania.linerider

fun jsCommand(method: String, obj: String?, vararg args: JsType): String {
    var s = (obj?.let { "window['$it']" } ?: "window") +
            "['$method']"

    s += "(${args.map { it.toJsString() }.joinToString(", ")})"

    return s
}
