package lpx.ijp.lib.carta.jni

import lpx.ijp.lib.carta.GroupScore

/**
 * Cria um pontuador de agrupamento de seqüências.
 */
object OptimizerScorerMaker {

  /** NMST scorer. */
  def baseNmst() : GroupScore.Scorer    = GroupScore.getScorerFromSym('nmst)

  /** NMST OV scorer. */
  def baseNmstOv() : GroupScore.Scorer  = GroupScore.getScorerFromSym('nmst_ov)

  /** MST scorer. */
  def baseMst() : GroupScore.Scorer     = GroupScore.getScorerFromSym('mst)

  /** MST OV scorer. */
  def baseMstOv() : GroupScore.Scorer   = GroupScore.getScorerFromSym('mst_ov)

  /** CHA scorer. */
  def baseCha() : GroupScore.Scorer     = GroupScore.getScorerFromSym('cha)

  /** CHA OV scorer. */
  def baseChaOv() : GroupScore.Scorer   = GroupScore.getScorerFromSym('cha_ov)

  /** FJ scorer. */
  def baseFj() : GroupScore.Scorer    = GroupScore.getScorerFromSym('fj)

  /** FJ PL scorer. */
  def baseFjPl() : GroupScore.Scorer  =
    // Symbol literals are not checked at compile time, so this name must exactly match a key that
    // GroupScore.getScorerFromSym recognizes.
    GroupScore.getScorerFromSym('fj_pl)

  /** FJ OV scorer. */
  def baseFjOv() : GroupScore.Scorer  = GroupScore.getScorerFromSym('fj_ov)

  /** FJ PL OV scorer. */
  def baseFjPlOv() : GroupScore.Scorer =
    // The suffix order is pl then ov; 'fj_ov_pl would be a different symbol.
    GroupScore.getScorerFromSym('fj_pl_ov)

  /** RFJ scorer. */
  def baseRfj() : GroupScore.Scorer   = GroupScore.getScorerFromSym('rfj)

  /** RFJ OV scorer. */
  def baseRfjOv() : GroupScore.Scorer = GroupScore.getScorerFromSym('rfj_ov)

  /** RNJ scorer. */
  def baseRnj() : GroupScore.Scorer   = GroupScore.getScorerFromSym('rnj)

  /** RNJ OV scorer. */
  def baseRnjOv() : GroupScore.Scorer = GroupScore.getScorerFromSym('rnj_ov)

  /** RNJFJ scorer. */
  def baseRnjFj() : GroupScore.Scorer =
    // rnjfj is a single token without an underscore, unlike fj_pl; keep it as written.
    GroupScore.getScorerFromSym('rnjfj)

  /** RNJFJ OV scorer. */
  def baseRnjFjOv() : GroupScore.Scorer =
    // Like every pair here, the OV variant appends _ov to the base symbol.
    GroupScore.getScorerFromSym('rnjfj_ov)

  /** LIG scorer. */
  def baseLig() : GroupScore.Scorer   = GroupScore.getScorerFromSym('lig)

  /** LIG OV scorer. */
  def baseLigOv() : GroupScore.Scorer = GroupScore.getScorerFromSym('lig_ov)

}
