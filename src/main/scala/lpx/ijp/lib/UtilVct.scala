package lpx.ijp.lib

/** Vector helpers. The lib/supl Arff commands import it, but use none of its members. */
object UtilVct
