/*
 * A thin facade over Session with fixed optimiser settings and decision-forest helpers.
 * createSession must run first, because it numbers the images that groups, clusters and Arff rows
 * use as element IDs.
 */
package lpx.ijp.lib.carta.jni

import scala.Array.canBuildFrom

import lpx.ijp.lib.carta.ClusterUtil
import lpx.ijp.lib.supl.DecForestForClassification
import lpx.ijp.lib.supl.DecForestLoader

object SessionUtil {
  def optimizeSession(session: Session, numSelFts: Int) = {
    val condenser =
      OptimizerCondenserMaker.gaBase(20, 1, 30, 1)

    val cluster =
      OptimizerClusterMaker.blsomBase(5, 10)

    val filler =
      OptimizerFillerMaker.baseNear

    val scorer =
      OptimizerScorerMaker.baseNmst

    val templateTile = ClusterUtil.getDefaultInit

    // The side is ceil(sqrt(n)) with a floor of 3, where n counts all images, ignored ones
    // included: 20 images give 5×5, and 4 images give 2, which is raised to 3.
    val somSize = math.max(math.ceil(math.sqrt(session.images.size)).toInt, 3)
    session.optimize(
      somSize, somSize,
      numSelFts, condenser, cluster, filler, scorer, templateTile)
  }

  def printCartaAsCompactMap(session: Session) = {
    // Null until an optimisation has succeeded, because createSession passes null and optimize
    // returns early on bad input.
    if (session.optimizedResult != null) {
      println(session.optimizedResult.finalCluster.toStrsCompactMarkMap(
        session.buildGroupManagerByAllImages).mkString("\n"))
    } else {
      println("Not clustered yet...")
    }
  }

  def train(session: Session) = session.trainDecForest

  def printSession(session: Session) = println(session.toStrs.mkString("\n"))

  def addIgnoreCategory(session: Session, categoryId: Int): Unit = session.addIgnoreCategory(categoryId)
  def removeIgnoreCategory(session: Session, categoryId: Int): Unit = session.removeIgnoreCategory(categoryId)

  def createSession(initImages: Array[ImageWithFeatures]): Session = {
    // Returns null for empty input, so callers such as SessionCmd must check before use.
    if (initImages == null || initImages.isEmpty) {
      return null
    }
    // Array position becomes idxInSession, overwriting any earlier value, so the same images
    // should not be shared between two sessions.
    for ((image, i) <- initImages.zipWithIndex) {
      image.setIdxInSession(i)
    }
    new Session(initImages, Set[Int](), null)
  }

  def estimateClassProbs(decForest: DecForestForClassification, image: ImageWithFeatures): Array[Float] = {
    // Returns the normalised estimate, unlike the raw estimateClassProbRaw that SessionCmd prints.
    decForest.estimateClassProbNormalized(image.featureVector)
  }

  def saveDecForest(decForest: DecForestForClassification, filename: String) = decForest.save(filename)
  def loadDecForest(filename: String): DecForestForClassification = {
    // The cast throws ClassCastException if the file holds some other kind of forest.
    DecForestLoader(filename).asInstanceOf[DecForestForClassification]
  }
}
