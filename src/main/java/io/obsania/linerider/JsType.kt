/*
 * Script argument values that each render as a source literal.
 */
package io.obsania.linerider

sealed class JsType {
    class Null : JsType()
    class Boolean(val b: kotlin.Boolean) : JsType()
    class Number(val n: Double) : JsType()
    class String(val s: kotlin.String) : JsType()

    /**
     * Backslashes are escaped first so later escapes aren't doubled: a'b becomes 'a\'b'.
     */
    fun toJsString(): kotlin.String = when (this) {
        is Null -> "null"
        is Boolean -> b.toString()
        is Number -> n.toString()
        is String -> "'${s.replace("\\", "\\\\").replace("'", "\\\'").replace("\n", "\\n").replace("\r", "\\r")}'"
    }
}
