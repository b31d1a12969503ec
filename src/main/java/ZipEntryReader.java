/*
 * Reads a ZIP archive forward through its local file headers, returning each entry and its stored
 * or deflated data with CRC and size checks. It shares the inherited buffer, bufferEnd, input and
 * inflater: header fields are parsed from the buffer, stored data is copied straight out of it,
 * and deflated data goes through the inflater. After each entry the inflater's unused input is put
 * back into the buffer. Calls run in order: nextEntry, then read, readAllBytes or readEntryBytes
 * for that entry, then nextEntry again, which skips anything left unread. Reaching the central
 * directory closes the stream and ends iteration.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class ZipEntryReader extends DeflatedStream {

    /**
     * Also serves as the open marker: close sets it to null, after which read and nextEntry throw.
     */
    private CrcChecker crc = new CrcChecker();
    private ZipEntry entry = null;
    /**
     * Compressed byte count of the current entry; stored reads count it down, and deflated entries
     * compare it with the inflater's input count at the end.
     */
    private int entrySize;
    /**
     * Uncompressed size of the current entry, taken from the header or the data descriptor.
     */
    private int size;
    private int method;
    private int flags;

    /**
     * Unconsumed bytes in buffer, which always end at bufferEnd, so the next byte is
     * buffer[bufferEnd - bufferCount].
     */
    private int bufferCount;
    /**
     * 50 KiB, i.e. 51200 bytes, used both as the inherited buffer size and as the chunk size when
     * readAllBytes reads an entry of unknown size.
     */
    private static int bufferSize = 50 * 1024;
    /**
     * Static and shared by all instances: after readEntries it is the entry count minus one, or -1
     * for an archive with no entries.
     */
    public static int entryIndex;
    private boolean eof = false;
    private boolean crcDisabled = false;
    private boolean headerRead = false;

    /**
     * Closes the reader on every exit and turns an OutOfMemoryError into an IOException, so
     * callers only need to handle IOException.
     */
    public static EntryInfo[] readEntries(String jar) throws IOException {
        ZipEntryReader zr = new ZipEntryReader(jar);
        Vector list = new Vector();
        entryIndex = -1;
        try {
            ZipEntry ze;
            while ((ze = zr.nextEntry()) != null) {
                entryIndex++;
                list.addElement(new EntryInfo(ze.name, ze.size, ze.compressedSize));
            }
        } catch (IOException e) {
            zr.close();
            throw e;
        } catch (OutOfMemoryError e) {
            zr.close();
            throw new IOException("OutOfMemory");
        }
        zr.close();
        EntryInfo[] entries = new EntryInfo[list.size()];
        list.copyInto(entries);
        return entries;
    }

    public ZipEntryReader(String fileName) throws IOException {
        super(fileName, new InflaterSource(true), bufferSize);
    }

    private void fill() throws IOException {
        // Both counters get the read count, so a read of -1 at end of input leaves bufferCount at
        // or below zero.
        bufferCount = bufferEnd = input.read(buffer, 0, buffer.length);
    }

    /**
     * Returns at most what is buffered, refilling only when the buffer is empty: 10 buffered bytes
     * and a request for 30 return 10, and -1 means end of input.
     */
    private int readBuffered(byte[] bytes, int offset, int length)
            throws IOException {

        if (bufferCount <= 0) {
            fill();
            if (bufferCount <= 0) {
                return -1;
            }
        }

        if (length > bufferCount) {
            length = bufferCount;
        }

        System.arraycopy(buffer, bufferEnd - bufferCount, bytes, offset, length);
        bufferCount -= length;
        return length;
    }

    /**
     * Loops until exactly length bytes arrive; running out of input first throws the header error.
     */
    private void readFully(byte[] bytes, int length) throws IOException {

        int offset = 0, count = 0;
        while (length > 0) {
            count = readBuffered(bytes, offset, length);
            if (count < 0) {
                throw new IOException("Ошибка в заголовке");
            }
            offset += count;
            length -= count;
        }
    }

    private int readUnsignedByte() throws IOException {

        if (bufferCount <= 0) {
            fill();
            if (bufferCount <= 0) {
                throw new IOException("Ошибка в заголовке");
            }
        }
        bufferCount--;
        // After the decrement, bufferEnd - (bufferCount + 1) is the byte just taken: bufferEnd 100
        // and bufferCount 100 become 99 and read index 0.
        return buffer[bufferEnd - (bufferCount + 1)] & 0xFF;
    }

    private int readUnsignedShort() throws IOException {

        // Java evaluates the left operand first, so the first byte is the low one: bytes 0x50 then
        // 0x4B give 0x4B50, as ZIP's little-endian fields require.
        return readUnsignedByte() | readUnsignedByte() << 8;
    }

    private int readInt() throws IOException {
        return readUnsignedShort() | readUnsignedShort() << 16;
    }

    /**
     * Method 0 sends read down the stored path, so the still-compressed bytes come back unchanged;
     * size set to entrySize makes readAllBytes allocate the compressed length. CRC is turned off
     * because ZIP's CRC covers uncompressed data, and method stays 0 after the call.
     */
    public final byte[] readEntryBytes() {

        // read the raw (still compressed) entry data without CRC checking
        method = 0;
        size = entrySize;

        crcDisabled = true;
        byte[] bytes = readAllBytes();
        crcDisabled = false;

        return bytes;
    }

    public final ZipEntry nextEntry() throws IOException {

        // Bytes left after the header are moved to the buffer start and handed to the inflater, so
        // a deflated entry's data is fed from there.
        if (headerRead) {
            if (method == 8 && bufferCount > 0) {
                System.arraycopy(buffer, bufferEnd - bufferCount, buffer, 0, bufferCount);
                bufferEnd = bufferCount;
                bufferCount = 0;
                inflater.setInput(buffer, 0, bufferEnd);
            }
        }

        // Skips whatever the caller left unread of the previous entry before looking for the next
        // header.
        skipEntry:
        if (entry != null) {
            if (crc == null) {
                throw new IOException("Поток закрыт.");
            }

            if (entry != null) {

                if (method == 8) {

                    // With flag bit 3 the header sizes are not used, so the rest of the entry is
                    // inflated into a scratch buffer until read ends it and checks the data
                    // descriptor.
                    if ((flags & 8) != 0) {

                        byte[] tmpbuf = new byte[4096];

                        while (read(tmpbuf, 0, tmpbuf.length) > 0) {
                        }

                        break skipEntry;
                    }

                    // For deflated data, the compressed bytes the inflater already took are
                    // subtracted, and its leftover input becomes buffered bytes again.
                    entrySize -= inflater.bytesRead();
                    bufferCount = inflater.remaining();
                }

                // If the rest of the entry is already buffered the buffer is just advanced: 300
                // bytes left and 1000 buffered leave 700. Otherwise the buffer is dropped and the
                // remainder skipped from input: 5000 left and 1000 buffered skip 4000.
                if (bufferCount > entrySize && entrySize >= 0) {

                    bufferCount -= entrySize;

                } else {
                    entrySize -= bufferCount;
                    bufferCount = 0;
                    while (entrySize > 0) {

                        // The mask widens entrySize as an unsigned 32-bit value before it is
                        // passed to skip.
                        long skipped = input.skip(entrySize & 0xffffffffL);
                        if (skipped <= 0) {
                            throw new IOException("ошибка в ZIP архиве.");
                        }
                        entrySize -= skipped;
                    }
                }

                size = 0;
                crc.reset();

                if (method == 8) {
                    inflater.reset();
                }

                entry = null;
                eof = true;
            }
        }

        int header = readInt();

        // The central directory header signature means no local entries remain, so the stream is
        // closed and null ends the iteration.
        if (header == 0x02014b50) {
            close();
            return null;
        }

        if (header != 0x04034b50) {
            throw new IOException("Неверное название заголовка:" + Integer.toHexString(header));
        }

        // Fields follow the ZIP local header order: version, flags, method, time, CRC, compressed
        // size, uncompressed size, name length and extra length.
        int version = readUnsignedShort();
        flags = readUnsignedShort();
        method = readUnsignedShort();
        int dostime = readInt();
        int crc_value = readInt();
        entrySize = readInt();
        size = readInt();
        int nlen = readUnsignedShort();
        int elen = readUnsignedShort();

        byte[] nameBytes = new byte[nlen];
        readFully(nameBytes, nlen);

        entry = new ZipEntry(null);
        entry.setNameBytes(nameBytes);
        eof = false;
        entry.method = (short) method;
        entry.flags = flags;

        // When flag bit 3 is set the header's CRC and sizes are placeholders, so they are filled
        // in later from the data descriptor.
        if ((flags & 8) == 0) {
            entry.crc = crc_value;
            entry.size = size;
            entry.compressedSize = entrySize;
        }
        entry.time = dostime;

        if (elen > 0) {
            byte[] extra = new byte[elen];
            readFully(extra, elen);
            entry.setExtraBytes(extra);
        }

        headerRead = true;
        return entry;
    }

    public final byte[] readAllBytes() {

        if (headerRead) {
            if (method == 8 && bufferCount > 0) {
                System.arraycopy(buffer, bufferEnd - bufferCount, buffer, 0, bufferCount);
                bufferEnd = bufferCount;
                bufferCount = 0;
                inflater.setInput(buffer, 0, bufferEnd);
                headerRead = false;
            }
        }

        byte ret[] = null;

        // Known-size path: a size above 512 KiB or below 2 bytes returns an empty array, as does
        // any exception after its stack trace is printed; a 1-byte entry gives an empty array.
        if ((entry.flags & 8) == 0) {
            int remaining = size;
            if (remaining > 512 * 1024 || remaining < 2) {
                return new byte[0];
            }
            byte[] data = new byte[remaining];
            try {
                while (remaining > 0) {

                    // read may return fewer bytes than asked, so the write offset advances by
                    // data.length - remaining each pass.
                    remaining -= read(data, data.length - remaining, remaining);
                }
                // One more read reaches the end of the entry, where its CRC and sizes are checked.
                read(new byte[1], 0, 1);
            } catch (Exception e) {
                e.printStackTrace();
                return new byte[0];
            }
            ret = data;

        } else {

            // Unknown-size path: inflates 50 KiB chunks until read returns 0 or -1, collecting
            // them in a growing byte stream.
            byte[] buffer = new byte[bufferSize];

            ByteArrayOutputStream ostream = new ByteArrayOutputStream();
            int count;

            try {
                while ((count = read(buffer, 0, buffer.length)) > 0) {
                    ostream.write(buffer, 0, count);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return new byte[0];
            }
            ret = ostream.toByteArray();
            ostream.reset();
        }
        return ret;
    }

    /**
     * Reports 0 after an entry ends or the stream closes, else 1, whatever the actual number of
     * pending bytes.
     */
    public final int available() {
        if (eof) {
            return 0;
        }
        return 1;
    }

    public final int read(byte[] bytes, int offset, int length) throws IOException {

        if (length == 0) {
            return 0;
        }

        if (crc == null) {
            throw new IOException("Поток закрыт.");
        }

        if (entry == null) {
            return -1;
        }

        boolean eod = false;

        switch (method) {
            case 8:
                // For deflated entries a negative count means the inflater produced no more
                // output; it must also report finished, or the archive is rejected.
                length = super.read(bytes, offset, length);
                if (length < 0) {
                    if (!inflater.finished()) {
                        throw new IOException("bad achive");
                    }
                    // The inflater's unused input is buffered again, so nextEntry must not hand it
                    // back as the entry's data.
                    bufferCount = inflater.remaining();
                    headerRead = false;

                    if ((flags & 8) != 0) {

                        // The data descriptor is a signature followed by CRC, compressed size and
                        // uncompressed size, which then replace the entry's values.
                        int magic = readInt();

                        if (magic != 0x08074b50) {
                            throw new IOException("Описание данных, подпись не найдена");
                        }
                        entry.crc = readInt();
                        entrySize = readInt();
                        size = readInt();
                        entry.size = size;
                        entry.compressedSize = entrySize;
                    }

                    // The inflater's input and output counts must match the compressed and
                    // uncompressed sizes from the header or descriptor.
                    if (inflater.bytesRead() != entrySize
                            || inflater.bytesWritten() != size) {
                        throw new IOException("несоответствие размеров:");
                    }

                    eod = true;
                    inflater.reset();
                }
                break;
            case 0:
                // Stored reads are capped at the entry's remaining bytes, so they never run into
                // the next header.
                if (length > entrySize && entrySize >= 0) {
                    length = entrySize;
                }
                if ((length = readBuffered(bytes, offset, length)) > 0) {

                    entrySize -= length;
                    size -= length;
                }
                // A stored entry ends once entrySize reaches 0; running out of input before that
                // throws.
                if (entrySize == 0) {
                    eod = true;
                } else if (length < 0) {
                    throw new IOException("Ошибка в блоке хранения");
                }
                break;
        }

        if (!crcDisabled) {
            if (length > 0) {
                crc.update(bytes, offset, length);
            }
        }

        if (eod) {
            if (!crcDisabled) {
                // The running CRC over every byte returned is compared as an int with the entry's
                // CRC when the entry ends.
                if ((int) crc.value() != entry.crc) {
                    throw new IOException("CRC несоответствует");
                }
                crc.reset();
            }
            // With entry null, later reads return -1 until nextEntry loads the next header.
            entry = null;
            eof = true;
        }

        return length;
    }

    public final void close() throws IOException {

        // Nulling crc after super.close makes every later read or nextEntry throw the
        // closed-stream error.
        super.close();
        crc = null;
        entry = null;
        eof = true;
    }
}
