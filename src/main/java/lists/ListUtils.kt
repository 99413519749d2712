package lists

object ListUtils {
    fun fromArray(array: Array<out Any?>): List<Any?> = array.toList()
}
