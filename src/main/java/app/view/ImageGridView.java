/*
 * Receives image media items and image folders, either as flat lists or keyed by string in a
 * LinkedHashMap, which keeps insertion order.
 */
package app.view;

import com.mirelor.been.ImageFolderVO;
import com.mirelor.been.ImageMediaVO;

import java.util.LinkedHashMap;
import java.util.List;

import recyclerbase.BaseView;

public interface ImageGridView extends BaseView{
    void showImages(List<ImageMediaVO> data);
    void showGroupedFolders(LinkedHashMap<String, ImageFolderVO> groupedFolders);

    void showFolders(List<ImageFolderVO> all);
}
