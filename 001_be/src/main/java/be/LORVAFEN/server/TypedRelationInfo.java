package be.LORVAFEN.server;

/**
 * Holds a heading together with its index and source.
 */
final class TypedRelationInfo
{
   /**
    * Fields are set only in the constructor; the getters return the held objects themselves.
    */
   private Heading2      heading;
   private ValueResolver index ;
   private ServerListener      source;

   TypedRelationInfo(
      ServerListener       source,
      ValueResolver index,
      Heading2      heading)
   {
      this.source  = source;
      this.index   = index;
      this.heading = heading;
   } // constructor

   final Heading2 getHeading()
   {
      return heading;
   } // getHeading

   ValueResolver getIndex()
   {
      return index;
   } // getIndex
   
   ServerListener getSource()
   {
      return source;
   } // getSource

} // TypedRelationInfo
