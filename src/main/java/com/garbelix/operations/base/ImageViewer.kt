/*
 * Wraps each image path and its id in a PhotoModel, packs the list into a Bundle under "photos",
 * and starts MixedPreviewActivity from the given activity to preview them.
 */
package com.garbelix.operations.base

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.garbelix.photoselector.model.PhotoModel
import com.garbelix.photoselector.ui.MixedPreviewActivity

import java.util.ArrayList

class ImageViewer{

    companion object {
        fun show(activity: Activity, paths: ArrayList<String>, ids: ArrayList<Long>) {

            val bundle = Bundle()
            val models = ArrayList<PhotoModel>()

            var i = 0
            for (path in paths) {
                val model = PhotoModel("")
                model.setAbsoluteFileSystemPath(path)
                // ids is read by the same index as paths, so it must hold at least as many
                // entries; any extra ids are ignored.
                model.setId(ids.get(i))
                models.add(model)
                i++
            }
            bundle.putSerializable("photos", models)

            val intent = Intent()
            intent.setClass(activity, MixedPreviewActivity::class.java)
            intent.putExtras(bundle)
            activity.startActivity(intent)
        }
    }
}
