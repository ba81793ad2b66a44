/*
 * Maps libsvm's svm_type codes to symbols and short strings, and checks that a mode suits
 * classification or regression.
 */
package lpx.ijp.lib.supl

object DrvLibsvmType {
  val C_SVC = 0
  val Nu_SVC = 1
  val OneClass_SVM = 2
  val Epsilon_SVR = 3
  val Nu_SVR = 4

  /**
   * OneClass_SVM has no symbol here, and symbol2int throws MatchError for any symbol outside these
   * four.
   */
  val symbols=Seq('CSvc,'NuSvc,'EpsilonSvr,'NuSvr)
  
  def symbol2int(sym:Symbol)=sym match{
    case Symbol("CSvc")=>C_SVC
    case Symbol("NuSvc")=>Nu_SVC
    case Symbol("EpsilonSvr")=>Epsilon_SVR
    case Symbol("NuSvr")=>Nu_SVR
  }
  def symbol2str(sym:Symbol)=int2str(symbol2int(sym))
  
  /**
   * Matching ignores case, and an unknown string throws MatchError.
   */
  def str2int(str:String)=str.toLowerCase() match{
    case "c"=>C_SVC
    case "nu"=>Nu_SVC
    case "one"=>OneClass_SVM
    case "eps"=>Epsilon_SVR
    case "nur"=>Nu_SVR
  }

  def int2str(mode:Int)=mode match{
    case C_SVC=>"c"
    case Nu_SVC=>"nu"
    case OneClass_SVM=>"one"
    case Epsilon_SVR=>"eps"
    case Nu_SVR=>"nur"
  }
  
  def chkMode(mode: Int, isRegression: Boolean) {
    if (isRegression)
      require(mode == Epsilon_SVR || mode == Nu_SVR, "invalid mode for regression")
    else
      require(mode == C_SVC || mode == Nu_SVC, "invalid mode for classification")
  }
}
