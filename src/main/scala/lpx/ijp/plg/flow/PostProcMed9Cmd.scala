/*
 * Loads each flow file argument, applies the med9 neighbor filter and saves it under its name
 * without the directory plus -Med9.flow.
 */
package lpx.ijp.plg.flow

import lpx.ijp.lib.Util
import lpx.ijp.lib.UtilFile

object PostProcMed9Cmd extends Util.AppBase {

  override def main(args:Array[String]){
    if(args.isEmpty)
      usage("<flow-data...>")

    args foreach proc
  }

  private
  def proc(flowFile:String){
    Result loadFile flowFile procNeighborFilter 'med9 saveFile (new UtilFile.Name(flowFile).withoutDir + "-Med9.flow")
  }

}
