/*
 * Four preset TextureHlac singletons, each pairing a max order of 3 or 9 with 1 or 4 resolutions.
 */
package lpx.ijp.plg.texture_hlac

object Features {
  object TextureHlacOrder3Res1 extends TextureHlac(3, 1)
  object TextureHlacOrder3Res4 extends TextureHlac(3, 4)

  object TextureHlacOrder9Res1 extends TextureHlac(9, 1)
  object TextureHlacOrder9Res4 extends TextureHlac(9, 4)
}
