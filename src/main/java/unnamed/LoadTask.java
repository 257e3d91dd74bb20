/*
 * Thread that completes a Session's current item in a fixed order: clear pending, flush, remove it
 * from items, commit, process, mark done, finish, then end loading.
 */
package unnamed;

public final class LoadTask extends Thread {
   private Session loader;

   public LoadTask(Session loader) {
      this.loader = loader;
   }

   public final void run() {
      this.loader.pending = null;
      Session.flush(this.loader);
      this.loader.items.removeElement(this.loader.current);
      Session.commit(this.loader);
      this.loader.process(this.loader.current);
      this.loader.current.done = true;
      this.loader.current.finish();
      GameHallCanvas.endLoading();
   }
}
