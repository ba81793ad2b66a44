/*
 * Records where each input vector's best matching unit lies as training proceeds. It writes
 * 0000.tsv before any training, then one TSV after each single-iteration train call through both
 * phases. Each line holds a vector's BMU x, y and squared distance, in input order, which is the
 * layout BlSomVisualizeFromVecToBmu reads.
 */
package lpx.ijp.lib.cluster

import lpx.ijp.lib.Util
import lpx.ijp.lib.UtilFile
import lpx.ijp.lib.supl.Arff

object BlSomSaveVecToBmuEachIter extends Util.AppBase {
  override def main(args: Array[String]): Unit = {
    if (args.length != 3) {
      usage("<blSomArg> <srcArff> <dstDir>\n" +
        "blSomArg: " + BlSomUtil.arg)
    }

    val (scalerFunc, parm) = BlSomUtil.parseArgToScalerAndParm(args(0))
    val arffScaled = scalerFunc(Arff.loadFile(args(1))).getScaledArff()
    val dstDir = new UtilFile.Name(args(2))
    // The destination directory must not exist yet; it is created fresh.
    require(!dstDir.isExist)
    dstDir.mkDir()

    val vectors = arffScaled.valLines
    // The last attribute is left out of the vector dimension.
    val somHdl = parm.makeSomHandler(arffScaled.attrsSize - 1)

    somHdl.init(vectors)
    saveBmuXyTo(somHdl, vectors, dstDir.addAsChild("0000.tsv"))

    Range(0, parm.iter1).foreach { i =>
      somHdl.train(vectors, parm.largeRadius, 1)
      saveBmuXyTo(somHdl, vectors, dstDir.addAsChild("%04d.tsv".format(i + 1)))
    }
    Range(0, parm.iter2).foreach { i =>
      somHdl.train(vectors, parm.smallRadius, 1)
      // Numbering continues after the first phase: with iter1 = 5, this phase's first file is
      // 0006.tsv.
      saveBmuXyTo(somHdl, vectors, dstDir.addAsChild("%04d.tsv".format(i + parm.iter1 + 1)))
    }
  }

  private def saveBmuXyTo(somHdl: BlSom, vectors: Array[Array[Float]], dstFilename: String): Unit = {
    val dstLines = vectors.map { v =>
      val (bmuX, bmuY, _, diff) = somHdl.findBmu(v)
      Seq(bmuX.toString, bmuY.toString, diff).mkString("\t")
    }
    UtilFile.lines2file(dstLines, dstFilename)
    ()
  }
}
