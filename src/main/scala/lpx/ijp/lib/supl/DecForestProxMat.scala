package lpx.ijp.lib.supl

object DecForestProxMat extends lpx.ijp.lib.Util.AppBase {
  def main(args : Array[String]) : Unit = {
    if (args.size != 5) {
      val names1 = DistMatInputOutputUtil.names
      usage("<dfArg> <arff> <method:normal|bincode|hop> <%s> <dst-filename>\n".format(names1) + DecForestCommon.argWithTitle)
    }

    val (builder, flag1, num1, num2, ratio, arff, flag2) = DecForestCommon.parseArgStrArff(args(0), args(1))

    // Any method other than "-", normal, bincode or hop matches no case and throws a MatchError.
    // "-" is an alias for normal.
    val method = args(2).toLowerCase match {
      case m@("-" | "normal") => 'normal  
      case m@"bincode" => 'bincode  
      case m@"hop" => 'hop  
    }

    val name2 = args(3)
    val out2 = DistMatInputOutputUtil.name2outputFunc(name2)
    val arg2 = args(4)

    val mat = builder.calcSampleDistMat(arff, flag1, num1, num2, ratio, flag2, method)

    out2(arg2, mat)
  }
}
