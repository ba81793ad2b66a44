/*
 * One statistic of the five GLCM features across directions, labeled by name.
 */
package lpx.ijp.plg.texture_glcm

case class GlcmStatForRotationInvariant(
  name:String, asm:Float, contrast:Float, correlation:Float, idm:Float, entropy:Float
)
