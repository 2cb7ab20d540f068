package co.lorrefen.study.trend1.players.exo.model;

import co.lorrefen.study.trend1.sqlite.model.VideoModel;

/**
 * A downloaded course note. It is stored like a video download, under the same fields.
 */
public class PDFModel extends VideoModel {
}
