/*
 * Prints the JVM working directory and the ImageJ plugins directory, one per line.
 */
package lpx.ijp.lib

object UtilFileCurDir extends Util.AppBase {
  
  override 
  def main(args: Array[String]) : Unit = {
    func()
  }
  
  def func(): Unit = {
    println(System.getProperty("user.dir"))
    println(ij.IJ.getDir("plugins"))
  }
}
