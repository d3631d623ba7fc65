package be.LORVAFEN.server;

final class PairedOperatorSingleton
   extends be.LORVAFEN.server.OperatorSet
{
   /**
    * Created eagerly at class load; every caller shares this one instance.
    */
   private static PairedOperatorSingleton instance = new PairedOperatorSingleton();

   static PairedOperatorSingleton getInstance()
   {
      return instance;
   } // getInstance

   /**
    * Class can't be instantiated from outside class
    */
   private PairedOperatorSingleton()
   {
      // Pairs a delete action factory with an action builder.
      super(new DeleteActionFactory(), new ActionBuilder());
   } // constructor

} // PairedOperatorSingleton
