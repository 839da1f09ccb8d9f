package CalvoRio;

/**
 * Receives length bytes of data starting at offset; PacketReader's buffer and ByteQueue are
 * sinks, and CompressingStream writes its output into one.
 */
interface ByteSink
{
   void write(byte[] data, int offset, int length);
}
