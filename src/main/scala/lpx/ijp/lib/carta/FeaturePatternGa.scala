/*
 * Runs a genetic algorithm over boolean feature-selection masks, scoring each mask with
 * Param.fp2sc, which returns a score and the Cluster built from it. GaDriver.optimize builds a
 * World seeded by a creator from creatorCreator, and the World then calls back into MyGene for
 * fitness, mutation and crossover. Every new mask passes through Param.assureTruesCount, so it
 * keeps at least two selected positions (given length two or more) and, when maxSelect is 2 or
 * more, at most maxSelect. Genes and creators read GaDriver.curParam at call time, and StepCb
 * draws the population and best cluster after each generation.
 */
package lpx.ijp.lib.carta

import lpx.ijp.lib.ga._
import lpx.ijp.lib.rng.RngBase
import lpx.ijp.lib.{UtilImg, ImgBase, ImgA, Img8, Util}
import ij.{ImageStack,ImagePlus}

object FeaturePatternGa {

    /**
     * Immutable settings: the toggle and update methods return altered copies; arg picks the
     * initial-population creator and fp2sc maps a mask to its score and cluster.
     */
    final case class Param(
        arg:Symbol,
        numIld:Int,
        popInIld:Int,
        migItv:Int,
        iter:Int,
        numElite:Int,
        pMutFromPrev:Double,
        pMutClone:Double,
        pMutCross:Double,
        pCross:Double,
        maxSelect:Int,
        fp2sc:(FeaturePattern => (Double, Cluster)),
        drawGenes:Boolean,
        drawGenesStack:Boolean,
        drawCluster:Boolean) {
        /**
         * Each call of the returned function yields the running mean of all scores seen for that
         * exact mask. The sums live in the hash of the Param this is called on, because the
         * closure calls its registerAndMean. Example: scores 0.8 then 0.6 for one mask return 0.8
         * then 0.7.
         */
        def updateFeaturePatternToScoreFunc(
                fp2sc:(FeaturePattern => (Double, Cluster))):Param
        = {
            val fp2scMemo = (fp:FeaturePattern) => {
                val (score, cluster) = fp2sc(fp)
                val scoreMean = registerAndMean(fp, score)
                (scoreMean, cluster)
            }
            this.copy(fp2sc=fp2scMemo)
        }
        def toggleDrawGenes:Param = this.copy(drawGenes=(! drawGenes))
        def toggleDrawGenesStack:Param = this.copy(
            drawGenesStack=(! drawGenesStack))
        def toggleDrawCluster:Param = this.copy(drawCluster=(! drawCluster))
        def updateMaxSelect(newMaxSelect:Int):Param = this.copy(
            maxSelect=newMaxSelect)
        def updateArg(newArg:Symbol):Param = this.copy(arg=newArg)
        /**
         * The symbol's leading quote is dropped, so 'init prints as init; fp2sc and the draw flags
         * are not listed.
         */
        def toStr:String = {
            ( "arg: %s\n".format(arg.toString.drop(1))
            + "numIld: %s\n".format(numIld)
            + "popInIld: %s\n".format(popInIld)
            + "migItv: %s\n".format(migItv)
            + "iter: %s\n".format(iter)
            + "numElite: %s\n".format(numElite)
            + "pMutFromPrev: %s\n".format(pMutFromPrev)
            + "pMutClone: %s\n".format(pMutClone)
            + "pMutCross: %s\n".format(pMutCross)
            + "pCross: %s\n".format(pCross)
            + "maxSelect: %s".format(maxSelect))
        }
        /**
         * Repairs a mask in place: with fewer than two trues, random false positions are set until
         * two are true; with more than maxSelect trues, random trues are cleared down to
         * maxSelect. Example: 25 trues with maxSelect 20 clears five. A maxSelect below 2 disables
         * the upper bound.
         */
        def assureTruesCount(arr:Array[Boolean], rnd:RngBase) {
            def getIdxs:(Array[Int], Array[Int]) = {
                val trueIdxs = new scala.collection.mutable.ArrayBuffer[Int]
                val falseIdxs = new scala.collection.mutable.ArrayBuffer[Int]
                arr.zipWithIndex.foreach{ case (elem, i) => {
                    if      (elem) { trueIdxs  += i }
                    else           { falseIdxs += i }
                }}
                (trueIdxs.toArray, falseIdxs.toArray)
            }
            val (trueIdxs, falseIdxs) = getIdxs
            val trueNum = trueIdxs.length
            if (trueNum < 2)         {
                rnd.shuffle(falseIdxs).take(2 - trueNum).foreach(
                    arr(_) = true)
            } else if ((maxSelect >= 2) && (trueNum > maxSelect)) {
                rnd.shuffle(trueIdxs).take(trueNum - maxSelect).foreach(
                    arr(_) = false)
            }
        }
        /**
         * Maps a mask key to (count, score sum); being a body val, each copy of Param starts with
         * its own empty map.
         */
        private val hash = new scala.collection.mutable.HashMap[String,
                                                (Int, Double)]
        private def registerAndMean(fp:FeaturePattern, score:Double):Double = {
            // One character per position, t or f, so masks with equal bits share an entry.
            val key = fp.pat.map(if(_){"t"}else{"f"}).mkString
            val (i, sum) = hash.getOrElse(key, (0, 0d))
            hash(key) = (i + 1, sum + score)
            (sum + score) / (i + 1)
        }
    }

    /**
     * Values accepted for Param.arg; creatorCreator resets any other value to 'init.
     */
    val creatorArgs = Set('init, 'fromPrev)
    val defaultNumIld = 1
    val defaultPopInIld = 64
    val defaultMigItv = 1
    val defaultIter = 100
    val defaultNumElite = 1
    val defaultProbMutFromPrev = 0.5d
    val defaultProbMutClone = 0.1d
    val defaultProbMutCross = 0.01d
    val defaultProbCross = 0.5d
    val defaultMaxSelect = 20
    /**
     * fp2sc here scores every mask 0 with Cluster.init, so callers supply their own through copy.
     */
    val defaultParam = Param('init,
        defaultNumIld,
        defaultPopInIld,
        defaultMigItv,
        defaultIter,
        defaultNumElite,
        defaultProbMutFromPrev,
        defaultProbMutClone,
        defaultProbMutCross,
        defaultProbCross,
        defaultMaxSelect,
        (fp:FeaturePattern) => { (0d, Cluster.init) },
        true,
        false,
        true)

    object GaDriver {
        type MyGene = GaDriver#MyGene
        type MyWorld = World
    }

    /**
     * curParam is a var, so creators and genes use whichever Param is current when they run.
     */
    final class GaDriver(initialParam:Param) {
        var curParam = initialParam
        def optimize(
                observer:Observer, startFp:FeaturePattern, rnd:RngBase):MyGene=
        {
            // A non-positive island count means one island per available processor.
            val ild = if (curParam.numIld > 0) {
                curParam.numIld
            } else {
                Util.numProcessors
            }
            // Population is ild islands of popInIld each, e.g. 4 islands of 64 give 256 genes; the
            // world seed is drawn from rnd.
            val world = new World(
                ild, (ild * curParam.popInIld),
                curParam.migItv, 1, "<>",
                curParam.numElite, 0, 0, 2,
                rnd.nextInt,
                creatorCreator(startFp),
                observer)
            world.iterate(curParam.iter).asInstanceOf[MyGene]
        }

        /**
         * prev gives only the mask length for 'init, and the starting bits for 'fromPrev.
         */
        def creatorCreator(prev:FeaturePattern):(Island => Gene) = {
            def initCreator(ild:Island):Gene = {
                val size = prev.size
                // p is (k + 3) / size with k from nextInt(size - 2); for size 10 and k from 0 to
                // 7, p runs 0.3 to 1.0, and a bit is true only when a draw exceeds p, so genes
                // range from dense to empty before repair.
                val p = ((ild.rnd.nextInt(size - 2) + 3).asInstanceOf[
                         Double] / size)
                val pat = Array.fill(size)(p < ild.rnd.nextDouble)
                curParam.assureTruesCount(pat, ild.rnd)
                val newGene = new MyGene(
                    FeaturePattern(pat))
                // Mutation and crossover of this gene draw from ild.rnd, so the island link must
                // be set.
                newGene.ild = ild
                newGene
            }
            // Each bit of prev flips with probability pMutFromPrev, so the start mask only biases
            // the population.
            def fromPrevCreator(ild:Island):Gene = {
                val mutPat = prev.pat.map{ b => {
                    if (ild.rnd.nextDouble < curParam.pMutFromPrev) {
                        (! b)
                    } else {
                        b
                    }
                }}
                curParam.assureTruesCount(mutPat, ild.rnd)
                val newGene = new MyGene(FeaturePattern(mutPat))
                newGene.ild = ild
                newGene
            }
            curParam.arg.name match {
                case "init"     => {
                    initCreator(_)
                }
                case "fromPrev" => {
                    fromPrevCreator(_)
                }
                // The unknown arg is rewritten to 'init in curParam for the rest of this driver's
                // life, and the choice is made again.
                case _ => {
                    curParam = curParam.updateArg('init)
                    creatorCreator(prev)
                }
            }
        }

        final class MyGene(var code:FeaturePattern) extends Gene {
            override def toStr():String = {
                "%s %s %s".format(score,
                                  code.pat.count{x => x},
                                  code.getSelectorStr)
            }
            /**
             * Calls fp2sc on every call. A crossover child also has a sister mask: both are scored
             * and the gene keeps its own mask only if strictly better, so ties go to the sister
             * (own 0.4, sister 0.4 adopts the sister) and a non-finite sister score loses. A
             * non-finite result becomes Double.MinValue so it ranks last.
             */
            def getFitness:Double = {
                codeSisterOpt match {
                    case Some(codeSister) => {
                        val (_score, _cluster)  = curParam.fp2sc(code)
                        val (sisterScore, sisterCluster) = curParam.fp2sc(
                            codeSister)
                        if (Util.isInfOrNan(sisterScore) || (_score > sisterScore)) {
                            score = _score
                            clusterOpt = Option(_cluster)
                        } else {
                            code = codeSister
                            score = sisterScore
                            clusterOpt = Option(sisterCluster)
                        }
                    }
                    case None => {
                        val (_score, _cluster) = curParam.fp2sc(code)
                        score = _score
                        clusterOpt = Option(_cluster)
                    }
                }
                if (Util.isInfOrNan(score)) {
                    score = Double.MinValue
                }
                score
            }
            /**
             * Flips each bit independently with pMutClone for clone mutation or pMutCross
             * otherwise, then repairs the count.
             */
            def getMutated(isClone:Boolean):Gene = {
                val pMut = if (isClone) {
                    curParam.pMutClone
                } else {
                    curParam.pMutCross
                }
                val mutPat = code.pat.map{ b => {
                    if (ild.rnd.nextDouble < pMut) {
                        (! b)
                    } else {
                        b
                    }
                }}
                curParam.assureTruesCount(mutPat, ild.rnd)
                new MyGene(FeaturePattern(mutPat))
            }
            /**
             * At each position, with probability pCross, the parents feeding the two children
             * trade places, and the trade holds until the next one. Example: a trade only at
             * position 2 gives child one a(0), a(1), b(2), b(3) and so on. The second child
             * becomes the returned gene's sister, settled in getFitness.
             */
            def getCrossed(that:Gene):Gene = {
                // Uniform crossing
                val newPat1 = Array.ofDim[Boolean](code.size)
                val newPat2 = Array.ofDim[Boolean](code.size)
                var a = code.pat
                var b = that.asInstanceOf[MyGene].code.pat
                for (i <- 0 until a.length) {
                    if (ild.rnd.nextDouble < curParam.pCross) {
                    // swap
                    val tmp = a
                    a = b
                    b = tmp
                    }
                    newPat1(i) = a(i)
                    newPat2(i) = b(i)
                }
                curParam.assureTruesCount(newPat1, ild.rnd)
                curParam.assureTruesCount(newPat2, ild.rnd)
                val retGene = new MyGene(FeaturePattern(newPat1))
                retGene.codeSisterOpt = Option(
                    FeaturePattern(newPat2))
                retGene
            }
            var score:Double = Double.MinValue
            var clusterOpt:Option[Cluster] = None
            /**
             * Set only by getCrossed on the child it returns.
             */
            private var codeSisterOpt:Option[FeaturePattern] = None
        }

        final class StepCb(istOrg:Option[ImageStack],
                           grpMgr:GroupMgr,
                           imgBase:ImgBase) {
            /**
             * One slice per generation: each row is a gene, each column a mask position, white if
             * selected, with two grey rows between islands. Height is islands × popInIld + 2 ×
             * (islands − 1), e.g. 2 islands of 64 give 130; every island is assumed as large as
             * the first.
             */
            def drawGenes(gen:Int, bestGene:Gene, world:World) {
                if (! curParam.drawGenes) {
                    return
                }
                val ilds = world.ilds
                val patLen = bestGene.asInstanceOf[MyGene].code.size
                val numPop = ilds(0).numPopInIld
                val numY = ilds.length * numPop + 2 * (ilds.length - 1)
                // A missing or closed window starts a fresh stack that is shown in a new window
                // below.
                if ((istGenesOpt.isEmpty) || (! isVisible(impGenesOpt))) {
                    istGenesOpt = Option(ImgA.mkEmptyIst(
                        patLen, numY))
                    impGenesOpt = None
                }
                val ip = Img8.mk(patLen, numY)
                ilds.zipWithIndex.foreach{ case (ild, i) => {
                    val pop = ild.pop.map{ _.asInstanceOf[MyGene] }
                    val y0 = i * numPop + i * 2
                    for (y <- 0 until numPop) {
                        val pat = pop(y).code.pat
                        for (x <- 0 until patLen) {
                            ip.set(x, y0 + y, if (pat(x)) {255} else {0})
                        }
                    }
                    if (i != ilds.length - 1) {
                        for (x <- 0 until patLen) {
                            ip.set(x, y0 + numPop + 0, 127)
                            ip.set(x, y0 + numPop + 1, 127)
                        }
                    }
                }}
                istGenesOpt.foreach{ istGenes => {
                    // Without stacking, the last slice is replaced so only the newest generation
                    // stays.
                    if ((! curParam.drawGenesStack) && (istGenes.getSize > 0)) {
                        istGenes.deleteLastSlice
                    }
                    istGenes.addSlice(String.valueOf(gen), ip)
                    impGenesOpt match {
                        case x:Some[ImagePlus] => {
                            val impGenes = x.get
                            impGenes.setStack("genome", istGenes)
                            impGenes.setSlice(impGenes.getStackSize)
                        }
                        case None => {
                            impGenesOpt = Option(
                                UtilImg.show(istGenes, "genome"))
                        }
                    }
                }}
            }
            private def isVisible(impOpt:Option[ImagePlus]):Boolean = {
                impOpt match {
                    case si:Some[ImagePlus] => si.get.isVisible
                    case None => false
                }
            }
            private var istGenesOpt:Option[ImageStack] = None
            private var impGenesOpt:Option[ImagePlus] = None

            /**
             * Adds a slice only when the best score differs from the last drawn one, so
             * generations without a new best add nothing.
             */
            def drawCluster(gen:Int, bestGene:Gene, world:World) {
                if (! curParam.drawCluster) {
                    return
                }
                val fpGene = bestGene.asInstanceOf[MyGene]
                if (fpGene.score == lastScore) {
                    return
                }
                fpGene.clusterOpt.foreach{ cl => {
                    if ((istClusterOpt.isEmpty) || (! isVisible(impClusterOpt))) {
                        val (x, y) = cl.clusterImgSize
                        istClusterOpt = Option(imgBase.mkEmptyIst(x, y))
                        impClusterOpt = None
                    }
                    istClusterOpt.foreach{ istCluster => {
                        istCluster.addSlice(
                            "%s".format(gen),
                            cl.getPatchedImageProcessor(
                                istOrg)(grpMgr, imgBase))
                        impClusterOpt match {
                            case x:Some[ImagePlus] => {
                                val impCluster = x.get
                                impCluster.setStack("cl-opt", istCluster)
                                impCluster.setSlice(impCluster.getStackSize)
                            }
                            case None => {
                                impClusterOpt = Option(
                                    UtilImg.show(istCluster, "cl-opt"))
                            }
                        }
                    }}
                    // Updated only after drawing, so a best gene without a cluster leaves it
                    // unchanged.
                    lastScore = fpGene.score
                }}
            }
            private var istClusterOpt:Option[ImageStack] = None
            private var impClusterOpt:Option[ImagePlus] = None
            private var lastScore:Double = Ga.notCalculated
        }
    }
}
