/*
 * A command-line run of the whole session flow. Every argument but the last is a training
 * directory whose position becomes its category ID, and the last is a query directory. It loads
 * the PNGs, extracts features and builds a session, then prints it while toggling ignored
 * categories. Next it runs the CARTA aggregation twice, first without category 1 and then with all
 * categories, printing each mark map. Finally it trains a decision forest and prints raw class
 * probabilities for each query PNG.
 */
package lpx.ijp.lib.carta.jni

import scala.Array.canBuildFrom
import scala.collection.mutable.ArrayBuffer

import lpx.ijp.lib.Util
import lpx.ijp.lib.UtilFile

object SessionCmd extends Util.AppBase {
  private val featureSetId = FeatureSet.FTS_Sgf16F.id

  override def main(args: Array[String]): Unit = {
    // Fewer than three arguments would leave a single training category; the require below still
    // rejects zero.
    if (args.size < 3) {
      usage("<dir-cat0> <dir-cat1> <dir-cat2> <dir-cat3>... <dir-catN> <dir-query>")
    }

    val nTrainingCategories = args.size - 1
    require(nTrainingCategories >= 1)

    val argsForCat = args.take(nTrainingCategories)
    val categoryDirs = for (categoryIdx <- 0 until nTrainingCategories) yield {
      val name = new UtilFile.Name(argsForCat(categoryIdx))
      println("categoryDirOfIdx%s: %s".format(categoryIdx, name.given))
      name
    }

    val queryDir = new UtilFile.Name(args.last)
    println("queryDir: %s".format(queryDir.given))

    println()

    val trainingImages = Util.accArr { acc: ArrayBuffer[ImageWithFeatures] =>
      categoryDirs.zipWithIndex foreach {
        case (dirName, categoryIdx) =>
          // Only files whose extension is .png in any letter case are read; each image is tagged
          // with its directory's index before extraction.
          dirName.getChild_.filter(_.ext.toLowerCase == ".png") foreach { fileName =>
            val (w, h, bs) = ImageWithFeaturesUtil.load8BitGrayImageToByteArray(fileName.abs)
            val image = ImageWithFeaturesUtil.createImage(w, h, bs)
            image.setCategory(categoryIdx)
            ImageWithFeaturesUtil.extractFeature(image, featureSetId)
            acc += image
          }
      }
    }

    val session = SessionUtil.createSession(trainingImages)
    require(session != null, "no training PNG found")
    println(session.toStrs.mkString("\n"))
    // Ignore set goes {0}, then {0, 1}, then {1}, so the following optimisation leaves out only
    // category 1, whose mark is 'b'.
    session.addIgnoreCategory(0)
    println(session.toStrs.mkString("\n"))
    session.addIgnoreCategory(1)
    println(session.toStrs.mkString("\n"))
    session.removeIgnoreCategory(0)
    println(session.toStrs.mkString("\n"))

    // Twenty is the cap on selected features; the returned indices are printed slash-separated.
    val result = SessionUtil.optimizeSession(session, 20)
    println(result.map(_.toString).mkString("/"))

    println("CARTA aggregation without category 1 (b)...")
    println("---")
    println(session.optimizedResult.finalCluster.toStrsCompactMarkMap(
      session.buildGroupManagerByAllImages).mkString("\n"))
    println("---")

    session.removeIgnoreCategory(1)
    println("Use all category to CARTA aggregation...")
    // The return value is dropped; the new result is read back through session.optimizedResult.
    SessionUtil.optimizeSession(session, 20)
    println("---")
    println(session.optimizedResult.finalCluster.toStrsCompactMarkMap(
      session.buildGroupManagerByAllImages).mkString("\n"))
    println("---")

    // Trained with the ignore set now empty, so every category becomes a class.
    val df = session.trainDecForest
    require(df != null)
    queryDir.getChild_.filter(_.ext.toLowerCase == ".png") foreach { fileName =>
      val (w, h, bs) = ImageWithFeaturesUtil.load8BitGrayImageToByteArray(fileName.abs)
      val image = ImageWithFeaturesUtil.createImage(w, h, bs)
      // Query images get no category; they use the same feature set as training, so vectors line
      // up with the forest's attributes.
      ImageWithFeaturesUtil.extractFeature(image, featureSetId)
      val probs = df.estimateClassProbRaw(image.featureVector)
      val probsStr = probs.map(_.toString).mkString(" ")
      println("%s: %s".format(fileName.withoutDir, probsStr))
    }
  }
}
