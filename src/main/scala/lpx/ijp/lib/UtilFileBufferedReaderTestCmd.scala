/*
 * Prints each line of the file named by the single argument, trimmed and wrapped in angle
 * brackets.
 */
package lpx.ijp.lib

/**
 * usage: prompt> <progname> <input>
 */
object UtilFileBufferedReaderTestCmd extends Util.AppBase {
  import lpx.ijp.lib.UtilFile._
  
  override 
  def main(args: Array[String]) = {

    if (args.size != 1) usage("input")

    var line = ""
    Name(args(0)) withReader { reader =>
      
      // The loop continues while reader.ready reports more input, and a null from readLine exits
      // with status 0.
      while (Option(reader.readLine) match {
        case Some(l) =>
          line = l.trim
          println("<" + line + ">")
          reader.ready
        case None => sys.exit(0)
      }) {}
      
    }
  }
}
