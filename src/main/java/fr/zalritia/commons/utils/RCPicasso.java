/*
 * Wraps Picasso image loading behind abstract types, so callers go through
 * RCPicasso.get().load(...), chain options on the returned RCRequestCreator and end with
 * into(...). The real variant forwards each option to a wrapped Picasso RequestCreator, while the
 * fake variant ignores every call, loads nothing and never fires callbacks. INSTANCE is private
 * and only get() assigns it, so get() always hands out the real variant.
 */
package fr.zalritia.commons.utils;

import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;

/**
 * Class intermediaire pour la librairie Picasso.
 */
public abstract class RCPicasso {

    /**
     * Lazily created on the first get() call and reused for every later call.
     */
    private static RCPicasso INSTANCE = null;

    public static RCPicasso get(){
        if(INSTANCE == null){
            INSTANCE = new RealPicasso();
        }
        return INSTANCE;
    }

    public abstract RCRequestCreator load(String path);

    public abstract RCRequestCreator load(int path);

    public abstract RCRequestCreator load(File file);

    /**
     * Every load overload ignores its argument and returns a new FakeRequestCreator, so no image
     * is fetched and no view is touched.
     */
    public static class FakePicasso extends RCPicasso{

        @Override
        public RCRequestCreator load(String path) {
            return new FakeRequestCreator();
        }

        @Override
        public RCRequestCreator load(int path) {
            return new FakeRequestCreator();
        }

        @Override
        public RCRequestCreator load(File file) {
            return new FakeRequestCreator();
        }



        /**
         * Each option method returns this without effect, so chains compile and run unchanged.
         * Both into overloads do nothing, so a passed RCPicassoCallback never receives onSuccess
         * or onError.
         */
        public static class FakeRequestCreator extends RCRequestCreator{

            @Override
            public RCRequestCreator fit() {
                return this;
            }

            @Override
            public RCRequestCreator centerCrop() {
                return this;
            }

            @Override
            public RCRequestCreator centerInside() {
                return this;
            }

            @Override
            public RCRequestCreator placeholder(int placeHolderId) {
                return this;
            }

            @Override
            public RCRequestCreator error(int placeHolderId) {
                return this;
            }

            @Override
            public RCRequestCreator noCache() {
                return this;
            }

            @Override
            public RCRequestCreator memoryPolicy(MemoryPolicy policy) {
                return this;
            }

            @Override
            public void into(ImageView imageView) {

            }

            @Override
            public void into(ImageView imageView, RCPicassoCallback callback) {

            }
        }
    }

    /**
     * Each load asks Picasso.get() for its shared instance and wraps the fresh RequestCreator it
     * returns, so every load call starts an independent request.
     */
    public static class RealPicasso extends RCPicasso{

        @Override
        public RCRequestCreator load(String path) {
            return new RealRequestCreator(Picasso.get().load(path));
        }

        @Override
        public RCRequestCreator load(int drawableResId) {
            return new RealRequestCreator(Picasso.get().load(drawableResId));
        }

        @Override
        public RCRequestCreator load(File file) {
            return new RealRequestCreator(Picasso.get().load(file));
        }

        public static class RealRequestCreator extends RCRequestCreator{

            /**
             * Picasso's RequestCreator option methods change this object in place, which is why
             * the wrapper can ignore their return values and return itself.
             */
            private RequestCreator requestCreator;

            public RealRequestCreator(RequestCreator requestCreator){
                this.requestCreator = requestCreator;
            }

            @Override
            public RCRequestCreator fit() {
                this.requestCreator.fit();
                return this;
            }

            @Override
            public RCRequestCreator centerCrop() {
                this.requestCreator.centerCrop();
                return this;
            }

            @Override
            public RCRequestCreator centerInside() {
                this.requestCreator.centerInside();
                return this;
            }

            @Override
            public RCRequestCreator placeholder(int placeHolderId) {
                this.requestCreator.placeholder(placeHolderId);
                return this;
            }

            @Override
            public RCRequestCreator error(int erroHolderId) {
                this.requestCreator.error(erroHolderId);
                return this;
            }

            /**
             * NO_CACHE makes Picasso skip the memory-cache lookup for this request, so the image
             * is decoded again instead of being reused from memory.
             */
            @Override
            public RCRequestCreator noCache() {
                this.requestCreator.memoryPolicy(MemoryPolicy.NO_CACHE);
                return this;
            }

            /**
             * Passes the given policy straight through, so any MemoryPolicy value may be set here,
             * not only NO_CACHE.
             */
            @Override
            public RCRequestCreator memoryPolicy(MemoryPolicy policyResId) {
                this.requestCreator.memoryPolicy(policyResId);
                return this;
            }

            @Override
            public void into(ImageView imageView) {
                // Starts the asynchronous load and sets the result on the view, applying whatever
                // options were chained before.
                this.requestCreator.into(imageView);
            }

            @Override
            public void into(ImageView imageView, RCPicassoCallback callback) {
                // Adapts the project callback to Picasso's Callback, so onSuccess and onError are
                // forwarded to it and the exception reaches the caller unchanged.
                this.requestCreator.into(imageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        callback.onSuccess();
                    }

                    @Override
                    public void onError(Exception e) {
                        callback.onError(e);
                    }
                });
            }
        }
    }

    /**
     * Options return the creator for chaining, and into is the terminal call that actually
     * triggers loading in the real variant.
     */
    public static abstract class RCRequestCreator {

        public abstract RCRequestCreator fit();

        public abstract RCRequestCreator centerCrop();

        public abstract RCRequestCreator centerInside();

        public abstract RCRequestCreator placeholder(int placeHolderId);

        public abstract RCRequestCreator error(int placeHolderId);

        public abstract RCRequestCreator noCache();

        public abstract RCRequestCreator memoryPolicy(MemoryPolicy policy);

        public abstract void into(ImageView imageView);

        public abstract void into(ImageView imageView, RCPicassoCallback callback);

    }

    /**
     * Subclass to be notified when a load into an ImageView finishes, bearing in mind that the
     * fake variant never invokes either method.
     */
    public static abstract class RCPicassoCallback {

        public abstract void onSuccess();

        public abstract void onError(Exception e);

    }
}
