package ia.pack;

public enum ResourcePackMode {
   /** Players are not sent the pack. */
   NO,
   /**
    * Used when resource-pack.mode is absent from the config.
    */
   SEND
}
