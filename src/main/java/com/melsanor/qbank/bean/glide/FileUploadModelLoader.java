/*
 * Lets Glide load a FileUploadTask by turning it into a GlideUrl request. The Factory wraps the
 * loader Glide already has registered for GlideUrl to InputStream, and BaseGlideUrlLoader then
 * fetches whatever string getUrl returns, which is the task's resolved local path.
 */
package com.melsanor.qbank.bean.glide;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.load.model.stream.BaseGlideUrlLoader;
import com.melsanor.qbank.bean.note.FileUploadTask;

import java.io.InputStream;

public class FileUploadModelLoader extends BaseGlideUrlLoader<FileUploadTask> {

    private final ModelLoader<GlideUrl, InputStream> urlLoader;

    /**
     * Constructor for a new BaseGlideUrlLoader that can be subclassed to easily convert custom
     * models into URLs.
     *
     * @param urlLoader     A concrete loader for loading data for  {@link GlideUrl}s.
     */
    private FileUploadModelLoader(ModelLoader<GlideUrl, InputStream> urlLoader) {
        super(urlLoader);
        this.urlLoader = urlLoader;
    }

    /**
     * Width, height and options are ignored, so every size request for the same task yields the
     * same string, and the result is null when the task's path was never resolved.
     */
    @Override
    protected String getUrl(FileUploadTask model, int width, int height, Options options) {
        return model.getLocal();
    }

    /**
     * Accepts every task, including ones whose local path is null.
     */
    @Override
    public boolean handles(FileUploadTask model) {
        return true;
    }

    public static final class Factory implements ModelLoaderFactory<FileUploadTask, InputStream> {

        @Override
        public ModelLoader<FileUploadTask, InputStream> build(MultiModelLoaderFactory multiFactory) {
            // Asks Glide's factory for the registered GlideUrl to InputStream loader and wraps it.
            return new FileUploadModelLoader(multiFactory.build(GlideUrl.class, InputStream.class));
        }

        /**
         * Nothing to release, because the wrapped loader is owned by Glide's factory.
         */
        @Override
        public void teardown() {
            // Do nothing.
        }
    }
}
