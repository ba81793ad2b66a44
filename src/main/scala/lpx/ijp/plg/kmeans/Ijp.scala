/*
 * Declares every dialog argument of the kmeans plug-in together with its default. config first
 * collects mode and method, and then mkTrainerWithInputDialog collects only the parameters of the
 * chosen method and builds its trainer. The trainer is then wrapped in a per-pixel-vector,
 * per-pixel-scalar or scatter-point processor, as kmeansMode selects.
 */
package lpx.ijp.plg.kmeans

import lpx.ijp.lib.LpxPlugIn

object Ijp extends LpxPlugIn {

	/**
	 * These are symbol choices, and config reads the selected one back through getSym.
	 */
	private val mode = arg ("kmeansMode", Seq (
		'vectorIn2d_, 
		'scalarIn3d_, 
		'scatter2d_
	)); 		
	private val method = arg ("method", Seq (
		'kmeans, 
		'xmeans, 
		'bisectKmeans, 
		'random, 
		'blSom,
		'evolvTree,
		'orthoForest,
		'vqStr
	));		
	/**
	 * A label placed before the draw option, which only Scatter2d uses.
	 */
	private val sep1 = arg ("-- scatter2d mode --");	
	private val draw = arg ("draw", Seq ('group, 'mean, 'combine));
   	private val verbose = arg ("verbose", false);

	/**
	 * k is a Double and goes unchanged to every k-based trainer.
	 */
	private val k = arg ("k", 3.0);

	private val iterForK 		= arg ("iterForK", 		3);	
	private val forceForX 		= arg ("forceForX", 	true);

	private val somX 			= arg ("somX", 			10);	
	private val somY 			= arg ("somY", 			10);	
	private val somIter1 		= arg ("somIter1", 		5);	
	private val somIter2 		= arg ("somIter2", 		10);	

	private val divFactor 		= arg ("divFactor", 	2);
	private val divThr 			= arg ("divThr", 		0.1);
	private val bmuDecay 		= arg ("bmuDecay", 		0.9);
	private val growingThr 		= arg ("growingThr", 	0.05);
	private val maxNumBmu 		= arg ("maxNumBmu", 	0.0);
	private val isSimple 		= arg ("isSimple", 		false);
	private val eta0 			= arg ("eta0", 			0.3);
	private val sigma0 			= arg ("sigma0", 		0.8);
	private val tau1 			= arg ("tau1", 			4.0);
	private val tau2 			= arg ("tau2", 			2.0);
	private val postKmeans 		= arg ("postKmeans", 	2);

	private val nTrees 			= arg ("nTrees",		100);
	/**
	 * The default -1 is passed on as nFeaturesGiven and widened to Double; OrthoForestParams
	 * decides what it means.
	 */
	private val nFeatures 		= arg ("nFeatures",		-1);
	private val maxPopInLeaf 	= arg ("maxPopInLeaf",	1);
	private val bootstrap 		= arg ("bootstrap",		false);
	private val prototypeType 	= arg ("prototypeType", Seq ('empirical, 'all));		

	import lpx.ijp.lib.cluster.VectorQuantizerWithScaler
	
	/**
	 * Default configuration string, handed to VectorQuantizerWithScaler.parseArg as entered,
	 * trailing spaces included.
	 */
	private val vqStr = arg ("vqStr", 
		"N k~bisect~0.1~-                                                            ");

	/**
	 * Each branch calls input for its own parameters before reading them with (), so the trainer
	 * is built from the entered values; a method symbol outside these eight raises MatchError.
	 */
	private def mkTrainerWithInputDialog (method: Symbol): ClusterTrainerBase = method match {
		case 'kmeans =>
			input (k, iterForK);
			new ClusterTrainerKmeans (k (), iterForK ());
		case 'xmeans =>
			input (k, forceForX);
			new ClusterTrainerXmeans (k (), forceForX ());
		case 'bisectKmeans =>
			input (k);
			new ClusterTrainerBisectKmeans (k ());
		case 'random =>
			input (k);
			new ClusterTrainerRandom (k ());
		case 'blSom =>
			input (somX, somY, somIter1, somIter2);	
			new ClusterTrainerBlSom (somX (), somY (), somIter1 (), somIter2 ());
		case 'evolvTree =>
			input (divFactor, divThr, bmuDecay, growingThr, maxNumBmu, isSimple, eta0, sigma0, tau1, tau2, postKmeans);
			new ClusterTrainerEvolvTree (divFactor (), divThr (), bmuDecay (), growingThr (), maxNumBmu (), isSimple (), eta0 (), sigma0 (), tau1 (), tau2 (), postKmeans ());
		case 'orthoForest =>
			input (nTrees, nFeatures, maxPopInLeaf, bootstrap, prototypeType);
			new ClusterTrainerOrthoForest (nTrees (), nFeatures (), maxPopInLeaf (), bootstrap (), prototypeType.getSym);
		case 'vqStr =>
			// VectorQuantizerWithScaler.arg is shown in the same dialog as vqStr, but only vqStr's
			// value is parsed into the quantizer.
			input (arg (VectorQuantizerWithScaler.arg), vqStr);
			val s= vqStr ();
			new ClusterTrainerVectorQuantizer (VectorQuantizerWithScaler.parseArg (s), s);
	}

	/**
	 * Mode and method are collected first because the method choice decides which parameter dialog
	 * follows; sep0 and overwrite come from LpxPlugIn.
	 */
	override def config (argStr: String) = runWithGray { imp =>
		input (this.mode, this.method, 
		 	this.sep1,
			this.draw, this.sep0, this.verbose, this.overwrite);
				
		val trainer= mkTrainerWithInputDialog (this.method.getSym);

		import VectorIn2d._;
		this.mode.getSym match {
			case 'vectorIn2d_ => new Proc (trainer)
			case 'scalarIn3d_ => new ScalarIn3d (trainer)
			case 'scatter2d_ => new Scatter2d (trainer, draw.getSym)
		}
	}
}
