package lpx.ijp.lib.supl

import scala.collection.mutable.{ ArrayBuffer, ArrayStack }

import lpx.ijp.lib.Util._
import lpx.ijp.lib.UtilFile._

import DecTree._

/** a loader of serialized form of [[DecForest]] . */
object DecForestLoader {
  def apply(filename:String):DecForest = apply(file2lines(filename))
  
  /** load [[DecForest]] from given string array.
   *  
   *  Classification and regression is automatically detected by the content of head line.<p>
   *  The following example shows how to use this method.
   * <pre>
   * val forest = DecForestLoader(lines)
   * </pre>
   */
  def apply(lines:Array[String]):DecForest = {
    // The first line is the header. An empty array fails at header.head.
    val (header,body) = lines.splitAt(1)
    
    val (cases,regression) = {
      val flds = header.head.trim.split(" ")
      flds(0) match{
        case "classification" => {
          (flds(1).split("/"),false)
        }
        case "regression" => {
          (Array.ofDim[String](0),true)
        }
        case _ => throw new IllegalArgumentException("invalid format")
      }
    }
    // The body is postfix: children come before their branch, so each tree is rebuilt bottom-up on
    // the stack.
    val trees = accArr {buf:ArrayBuffer[Node] =>
      val stk = new ArrayStack[Node]
      body.foreach{l =>
        if(l.trim.nonEmpty){
          val flds = l.split(" ")
          // Blank lines are skipped, and any unknown tag throws MatchError.
          flds(0) match {
            case "tree" =>
            case "endTree" => {
              // Each tree must reduce to exactly one node on the stack.
              buf += stk.pop
              require(stk.isEmpty, "invalid file")
            }
            case "l" => {
              stk.push(new Leaf(flds(1).toFloat))
            }
            case "lh" => {
              stk.push(new LeafForHist(new ArrayBuffer[Int]() ++ flds.drop(1).map{_.toInt}))
            }
            case "bn" => {
              // Arguments are evaluated left to right, so the first pop, which is the child pushed
              // last, becomes the third argument.
              stk.push(new BranchNumeric(flds(1).toInt,flds(2).toFloat,stk.pop,stk.pop))
            }
            case "bi" => {
              stk.push(new BranchNominal(flds(1).toInt,flds(2).toInt,stk.pop,stk.pop))
            }
          }
        }
      }
    }
    
    if(regression){
      new DecForestForRegression(trees)
    } else {
      new DecForestForClassification(trees, cases)
    }
  }
}
