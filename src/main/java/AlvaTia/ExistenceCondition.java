package AlvaTia;

import java.util.Enumeration;

class ExistenceCondition extends ConditionBase
{
   static final NodeOptions EXISTS_OPERATORS = new NodeOptions("exist", "rsb:exist", "api:exist", "arc:exist", "exists", "notnull");
   
   private String name = null;
   
   public ExistenceCondition(Element2 elem) throws FormatException
   {
      // Set the element.
      super.element = elem;

      // Get the element name.
      name = EXISTS_OPERATORS.nameOf(elem);

      // Clear the value.
      value = null;

      // Get each attribute.
      Enumeration e1 = element.attributes.elements();
      while (e1.hasMoreElements())
      {
         // Get the attribute.
         ElementAttribute attribute = (ElementAttribute)e1.nextElement();
         
         // Get the attribute properties.
         String p = attribute.getName();
         String v = attribute.getValue();
         
         // Check each attribute.
         if (p.equalsIgnoreCase("attr"))
            attr = new FormattedString(v, elem);
         else if (p.equalsIgnoreCase("action"))
            action = v;
         else if (p.equalsIgnoreCase("item"))
            item = new FormattedString(v, elem);
         else
            throw new FormatException(name, "Unknown attribute " + p + ".", elem);
      }

      // Exists/notnull is the default.
      operator = "notnull";
      
      // Make sure the "attr" attribute was specified.
      if (attr == null && item == null)
         throw new FormatException(name, "Attribute 'attr' must be specified for " + name + ".", elem);
   }

   @Override
   public String getName()
   {
      return name;
   }
}
