/*
 * Pauses the owning StreamingPlayer when run, on whichever thread runs it.
 */
package tallavik.banclk.bestcool.service;

    class PlaybackRunnable implements Runnable {
		
		final StreamingPlayer owner; 
		
		PlaybackRunnable(StreamingPlayer aPlayer) {
			owner = aPlayer;
		}
    	
        @Override
        public void run() {
            owner.pause();
        }
    }
