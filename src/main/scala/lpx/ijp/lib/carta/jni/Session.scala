/*
 * Holds a set of categorised images and the state shared between calls: a mutable set of category
 * IDs to leave out, and the last optimisation result. optimize groups the non-ignored images by
 * category and builds a feature file from all images. It runs the condenser search, then writes
 * each image's SOM tile back onto the image and returns the selected feature indices.
 * trainDecForest turns the non-ignored images into an Arff table and trains a classifier on it.
 * Features must already be extracted on the images before either is called.
 */
package lpx.ijp.lib.carta.jni

import scala.Array.canBuildFrom
import scala.collection.mutable.ArrayBuffer

import lpx.ijp.lib.Util
import lpx.ijp.lib.carta.Cluster
import lpx.ijp.lib.carta.ClusterFiller
import lpx.ijp.lib.carta.ClusterGenerator
import lpx.ijp.lib.carta.FeatureFile
import lpx.ijp.lib.carta.FeaturePatternUtil
import lpx.ijp.lib.carta.Group
import lpx.ijp.lib.carta.GroupMgr
import lpx.ijp.lib.carta.GroupScore
import lpx.ijp.lib.supl.Arff
import lpx.ijp.lib.supl.AttrNominal
import lpx.ijp.lib.supl.AttrNumeric
import lpx.ijp.lib.supl.DecForestForClassification
import lpx.ijp.lib.supl.DecForestUtil
import lpx.ijp.lib.supl.active.Condenser
import lpx.ijp.lib.supl.active.CondenserUtil

/*
 * Category is managed by ID (0, 1, 2...)
 * Category is associated with mark on map.
 * 
 */
class Session(val images: Array[ImageWithFeatures], var ignoreCategoryIds: Set[Int], var optimizedResult: lpx.ijp.lib.supl.active.CondenserResult) {
  // Every later use of images.head, including toStrs and buildArff, relies on this guarantee.
  require(!images.isEmpty)
  private val verbose = false

  /**
   * Filters again on each call, so changes made through addIgnoreCategory or removeIgnoreCategory
   * take effect on the next optimize or trainDecForest.
   */
  private def getImagesNotIgnored = {
    images.filter { image => !ignoreCategoryIds.contains(image.category) }
  }

  def extractFeature(featureSetId: Int): Unit = {
    images foreach { image => FeatureSet.extract(featureSetId, image) }
  }

  /**
   * Sets ignore duplicates, so adding an ID twice changes nothing, and removing an absent ID is
   * also a no-op.
   */
  def addIgnoreCategory(categoryId: Int): Unit = {
    ignoreCategoryIds = ignoreCategoryIds + categoryId
  }

  def removeIgnoreCategory(categoryId: Int): Unit = {
    ignoreCategoryIds = ignoreCategoryIds - categoryId
  }

  /**
   * Uses every image, ignored ones included, so maps printed with it still label images of ignored
   * categories.
   */
  def buildGroupManagerByAllImages: GroupMgr = {
    Session.buildGroupManager(images)
  }

  private def displayGrpMgr(grpMgr: GroupMgr) = {
    if (verbose) {
      println("-- grpMgr file --")
      grpMgr.saveFile("-")
      println("----")
    }
  }

  def optimize(
    somWidth: Int, somHeight: Int, // init
    numSelFtMax: Int, // stopper 
    condenser: Condenser,
    cluster: ClusterGenerator,
    filler: ClusterFiller,
    scorer: GroupScore.Scorer,
    givenTile: Cluster): Array[Int] = {
    val notIgnoredImages = getImagesNotIgnored

    // Any invalid size, null collaborator or empty filtered set returns null without touching
    // optimizedResult.
    if (somWidth < 1 || somHeight < 1 || numSelFtMax <= 0 ||
      condenser == null || cluster == null || filler == null ||
      scorer == null || givenTile == null || notIgnoredImages.isEmpty) {
      return null
    }

    val grpMgr: GroupMgr = Session.buildGroupManager(notIgnoredImages)
    if (verbose) {
      displayGrpMgr(grpMgr)
    }

    // Built from all images, not just the non-ignored ones, so element IDs cover the whole session
    // while grpMgr scores only the kept categories.
    val featureFile = Session.buildFeatureFile(images)
    if (featureFile == null) {
      return null
    }

    // The template is resized rather than mutated in place, so givenTile can be reused across
    // calls.
    val templateTile = givenTile.updateSomSize(somWidth, somHeight)

    optimizedResult = CondenserUtil.optimize(
      numSelFtMax, condenser, cluster, filler, featureFile,
      grpMgr, scorer, templateTile)

    // save som location of each image
    images.foreach { image =>
      // Looks up each image by idxInSession, ignored images included; Option.get throws if the
      // final cluster has no tile for that ID.
      val tileXy = optimizedResult.finalCluster.getTileXyOfElemId(image.idxInSession)
      val (x, y) = tileXy.get
      image.somX = x
      image.somY = y
    }

    FeaturePatternUtil.toIndexs(optimizedResult.featurePattern)
  }

  def trainDecForest: DecForestForClassification = {
    val notIgnoredImages = getImagesNotIgnored
    if (notIgnoredImages.isEmpty) {
      return null
    }

    val ft0 = notIgnoredImages.head.usedFeatureSet
    // Training needs one common, valid feature set; mixed or invalid sets return null rather than
    // a table with unequal columns.
    if (!FeatureSet.isValid(ft0) || !notIgnoredImages.forall { _.usedFeatureSet == ft0 }) {
      return null
    }

    val arff = Session.buildArff(notIgnoredImages)
    // Handed unchanged to DecForestUtil.trainClassifier.
    val option = "E G t 100 - - "
    DecForestUtil.trainClassifier(option, arff)
  }

  def toStrs: Array[String] = {
    Util.accArr { acc: ArrayBuffer[String] =>
      acc += "Session"
      acc += " nImages: %s".format(images.size)

      val catIds = images.map { _.category }
      // Walks every ID from min to max, so a gap prints a zero count: categories {0, 2} also print
      // category1: 0 images.
      for (catId <- catIds.min to catIds.max) {
        val imgs = images.filter { _.category == catId }
        acc += " category%s: %s images".format(catId, imgs.size)
      }

      {
        // Feature details are taken from the first image only.
        val image0 = images.head
        acc += " featureId: %s".format(image0.usedFeatureSet)
        acc += " featureName: %s".format(FeatureSet.id2feature(image0.usedFeatureSet).name)
        acc += " featureMaxDim: %s".format(image0.maxFeatureDim)
        acc += " featureAllocatedSpace: %s".format(image0.featureVector.size)
      }

      acc += " ignore categories: %s".format(ignoreCategoryIds.toArray.sorted.mkString(" "))
      acc += ""
    }
  }
}

object Session {
  /**
   * Each row holds the first maxFeatureDim features and then the group index as a float; with
   * maxFeatureDim 3 a row reads [f0, f1, f2, idx]. An image is written only when it belongs to
   * exactly one group that is found in grpMgr.groups. The nominal class values are the group
   * marks, in the same order as the index.
   */
  private def buildArff(images: Array[ImageWithFeatures]): Arff = {
    val grpMgr = Session.buildGroupManager(images)

    val attrs = Util.accArr { acc: ArrayBuffer[lpx.ijp.lib.supl.Attr] =>
      for (i <- 0 until images.head.maxFeatureDim) {
        acc += new AttrNumeric("f%s".format(i))
      }
      acc += new AttrNominal("category", grpMgr.groups.map { _.mark.toString })
    }

    val valLines = Util.accArr { acc: ArrayBuffer[Array[Float]] =>
      images foreach { image =>
        val groupsOfImage = grpMgr.getById(image.idxInSession)
        if (groupsOfImage.size == 1) {
          grpMgr.groups.indexOf(groupsOfImage.head) match {
            case -1 =>
            case categoryIdx =>
              acc += (image.featureVector.take(image.maxFeatureDim) ++ Seq(categoryIdx.toFloat))
          }
        }
      }
    }

    new Arff("JNI", attrs, valLines)
  }

  private def buildGroupManager(images: Array[ImageWithFeatures]): GroupMgr = {
    // Groups follow the order in which each category first appears: categories [2, 0, 2] give Cat2
    // (mark 'c') holding images 0 and 2, then Cat0 (mark 'a') holding image 1.
    val groups = images.map { _.category }.distinct.map { categoryId =>
      val ids = images.filter { _.category == categoryId }.map(_.idxInSession)
      new Group("Cat%s".format(categoryId), getMark(categoryId), ids)
    }
    new GroupMgr(groups)
  }

  private def buildFeatureFile(images: Array[ImageWithFeatures]): FeatureFile = {
    if (images == null || images.size == 0 || images.head.maxFeatureDim <= 0)
      return null

    new FeatureFile(images.map(_.toFeatureFileRoi))
  }

  /**
   * The ID is taken modulo 62, so 0 gives 'a', 26 gives 'A' and 62 wraps back to 'a'. IDs 62 apart
   * share a mark, and a negative ID gives a negative index, which throws.
   */
  private def getMark(n: Int): Char = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"(n % 62)
}
