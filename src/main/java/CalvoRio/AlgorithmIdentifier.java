/*
 * Holds an algorithm OID with optional parameters, and reads and writes it as a DER SEQUENCE. The
 * parameters field has three states: null means the element is absent, an empty array means an
 * explicit ASN.1 NULL, and any other content is the raw encoded element. decode keeps the raw
 * bytes. For some OIDs it also parses them into parameterObject. encode re-serializes
 * parameterObject into parameters for three OIDs before writing, so a changed object replaces the
 * stored bytes.
 */
package CalvoRio;

/**
 * The AlgorithmIdentifier definition helper class.
 * <br><br>
 * AlgorithmIdentifier is a type that defines an algorithm used to
 * generate a key, or a signature, etc.
 * This class helps to marshal and unmarshal this type.
 */
class AlgorithmIdentifier
{
   /**
    * The algorithm OID number.
    */
   public String algorithm;

   /**
    * The parameters.
    */
   public byte[] parameters;

   /**
    * Provides an additional instance data type for deep parsing the
    * parameters encoded.
    */
   public Object parameterObject;


   /**
    * Construct the default AlgorithmIdentifier instance.
    */
   public AlgorithmIdentifier()
   {
      // With an empty OID and null parameters, encode writes only the OID and no parameter
      // element.
      algorithm = "";
      parameters = null;
      parameterObject = null;
   }


   /**
    * Decode presented DER encoding to the structural model.
    *
    * @param r ASN.1 stream to read from.
    */
   public void decode(AsnReader r)
   {
      // The default tag is SEQUENCE; the overload lets a caller read the same layout under a
      // different tag.
      decode(r, 48); // SEQUENCE
   }


   /**
    * Decode presented DER encoding to the structural model.
    *
    * @param r ASN.1 stream to read from.
    * @param sequenceTag the sequence tag to read from.
    */
   public void decode(AsnReader r, int sequenceTag)
   {
      r.beginSequence(sequenceTag);
      algorithm = r.readOid();

      // The parameters element is optional; when nothing follows the OID, parameters is set to
      // null.
      if (r.hasMore())
      {
         // NULL parameters.
         if (r.peekTag() == 5)
         {
            r.readNull();
            // The empty array records that a NULL was present, so encode writes a NULL back rather
            // than dropping the element.
            parameters = ByteConstants.EMPTY_BYTES;
         }
         else
         {
            // The raw bytes are kept even when they are parsed below, so OIDs without a parser
            // still round-trip unchanged.
            parameters = r.readRawElement();

            // For this OID the parameters are parsed into PssParameters.
            if (algorithm.equals("1.2.840.113549.1.1.10"))
            {
               PssParameters pss = new PssParameters();
               pss.decode(new AsnReader(parameters));
               parameterObject = pss;
            }
            else if (algorithm.equals("1.2.840.113549.1.5.13"))
            {
               // For this OID the parameters are loaded into a SectionedRecord through its writeTo
               // method, used here as the reader.
               SectionedRecord pbes2 =
                  new SectionedRecord();
               pbes2.writeTo(new AsnReader(parameters));
               parameterObject = pbes2;
            }
            else if (algorithm.equals("1.2.840.113549.1.12.1.1") ||
               algorithm.equals("1.2.840.113549.1.12.1.2") ||
               algorithm.equals("1.2.840.113549.1.12.1.3") ||
               algorithm.equals("1.2.840.113549.1.12.1.4") ||
               algorithm.equals("1.2.840.113549.1.12.1.5") ||
               algorithm.equals("1.2.840.113549.1.12.1.6"))
            {
               // These six OIDs all share the PbeParameters layout.
               PbeParameters pk = new PbeParameters();
               pk.decode(new AsnReader(parameters));
               parameterObject = pk;
            }
            else if (algorithm.equals("1.2.840.10046.2.1"))
            {
               // For this OID the parameters are read into a CryptoBlock.
               CryptoBlock dh = new CryptoBlock();
               dh.readFrom(new AsnReader(parameters));
               parameterObject = dh;
            }
         }
      }
      else
         parameters = null;
      r.endSequence();
   }


   /**
    * Encode this model to a DER encoding.
    *
    * @param w the ASN.1 stream to write to.
    */
   public void encode(AsnWriter w)
   {
      encode(w, 48); // SEQUENCE
   }


   /**
    * Encode this model to a DER encoding.
    *
    * @param w the ASN.1 stream to write to.
    * @param sequenceTag the sequence tag to write.
    */
   public void encode(AsnWriter w, int sequenceTag)
   {
      w.beginSequence(sequenceTag);
      w.writeOid(algorithm);

      // Encode the object parameters.
      if (parameterObject != null)
      {
         // A separate writer is used so that the object's encoding becomes the whole parameters
         // array.
         AsnWriter w2 = new AsnWriter();

         // Only three OIDs re-encode their parsed object. For the PbeParameters OIDs and all
         // others, the bytes kept by decode are written unchanged.
         if (algorithm.equals("1.2.840.113549.1.1.10"))
         {
            if (parameterObject instanceof PssParameters)
            {
               ((PssParameters)parameterObject).encode(w2);
            }
            parameters = w2.toByteArray();
         }
         else if (algorithm.equals("1.2.840.10046.2.1"))
         {
            if (parameterObject instanceof CryptoBlock)
            {
               ((CryptoBlock)parameterObject).writeTo(w2);
            }
            parameters = w2.toByteArray();
         }
         else if (algorithm.equals("1.2.840.113549.1.5.13"))
         {
            if (parameterObject instanceof SectionedRecord)
            {
               ((SectionedRecord)parameterObject).readFrom(w2);
            }
            parameters = w2.toByteArray();
         }
      }

      // Null writes no parameter element, an empty array writes NULL, and anything else is copied
      // as an already encoded element.
      if (parameters != null)
      {
         if (parameters.length == 0)
            w.writeNull();
         else
            w.writeRaw(parameters);
      }
      w.endSequence();
   }
}
