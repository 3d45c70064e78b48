package com.welmerex.gaea.client.html.view;

/**
 * A thread to run the animation.
 */
class AnimationThread extends Thread {
    /**
     * The animation host whose animation is controlled by this.
     */
    final AnimationHost host;

    /**
     * Flag indicating whether or not the animation is running.
     */
    private boolean running = true;

    /**
     * Constructs a new <code>AnimationThread</code> to control the animation of
     * the specified <code>AnimationHost</code>.
     * 
     * @param host
     *            the animation host
     */
    AnimationThread(AnimationHost host) {
        super();

        this.host = host;
    }

    /**
     * Terminates the animation.
     */
    public void terminate() {

        running = false;

        interrupt();

    }

    /**
     * Runs the animation using the source of animation frames provided by the
     * host.
     */
    @Override
    public void run() {

        synchronized (this) {

            // loop till the frame source is ready to offer frames
            while (host.frameSource != null && !host.frameSource.isLoaded()) {

                // An interrupt here is ignored, and polling continues every 500 ms until the
                // source is ready.
                try {
                    sleep(500);

                } catch (InterruptedException ex) {
                }

            }

            // get the number of animation frames
            final int frameCount = host.frameSource == null ? 0 : host.frameSource.frameCount();

            // no frame is available so return
            if (frameCount <= 0) {

                // clear the animation flag
                running = false;

                // terminate the thread
                this.terminate();

            } // only one frame is available
            else if (1 == frameCount) {

                // retrieve the animation frame
                host.currentFrame = host.frameSource.frame(0);

                // paint the animation frame
                host.refresh();

                // clear the animation flag
                running = false;

                // terminate the thread
                this.terminate();
            }

            // The frames repeat until running is cleared.
            while (running) {

                // loop through animation frames
                for (int i = 0; i < frameCount; i++) {
                    try {

                        // The source is checked again for every frame; while it is null, frames
                        // are skipped without any delay.
                        if (host.frameSource != null) {

                            // retrieve the animation frame
                            host.currentFrame = host.frameSource
                                    .frame(i);

                            // paint the animation frame
                            host.refresh();

                            // Each frame stays on screen for 150 ms, so 10 frames take about 1.5 s
                            // per cycle.
                            sleep(150);
                        }
                    } catch (InterruptedException ex) {
                        // An interrupt ends only the current pass; while running stays true, the
                        // outer loop starts again at frame 0.
                        break;
                    }
                }

            }
        }
    }

}
