package snr.keikopos.stubs

// Stand-in printer: a device, not rebuilt. It joins javax.print's printer list as
// "Stand-in Printer" when the system property keikopos.printer.file (or the variable
// KEIKOPOS_PRINTER_FILE) names a file, and appends every print job's bytes to that file.

import java.io.File
import javax.print.Doc
import javax.print.DocFlavor
import javax.print.DocPrintJob
import javax.print.MultiDocPrintService
import javax.print.PrintService
import javax.print.PrintServiceLookup
import javax.print.ServiceUIFactory
import javax.print.attribute.Attribute
import javax.print.attribute.AttributeSet
import javax.print.attribute.HashAttributeSet
import javax.print.attribute.HashPrintJobAttributeSet
import javax.print.attribute.HashPrintServiceAttributeSet
import javax.print.attribute.PrintRequestAttributeSet
import javax.print.attribute.PrintServiceAttribute
import javax.print.event.PrintJobAttributeListener
import javax.print.event.PrintJobListener
import javax.print.event.PrintServiceAttributeListener

class StandInPrinterLookup : PrintServiceLookup() {
    private fun services(): Array<PrintService> {
        val path = System.getProperty("keikopos.printer.file") ?: System.getenv("KEIKOPOS_PRINTER_FILE")
        return if (path.isNullOrBlank()) emptyArray() else arrayOf(StandInPrinter(File(path)))
    }

    override fun getPrintServices(flavor: DocFlavor?, attributes: AttributeSet?) = services()
    override fun getPrintServices() = services()
    override fun getMultiDocPrintServices(flavors: Array<out DocFlavor>?, attributes: AttributeSet?) = emptyArray<MultiDocPrintService>()
    override fun getDefaultPrintService(): PrintService? = null
}

class StandInPrinter(private val file: File) : PrintService {
    override fun getName() = "Stand-in Printer"
    override fun createPrintJob(): DocPrintJob = object : DocPrintJob {
        override fun getPrintService() = this@StandInPrinter
        override fun getAttributes() = HashPrintJobAttributeSet()
        // Listeners are dropped, so no PrintJobEvent (such as JOB_COMPLETE) ever reaches a caller.
        // A javax.print job reports its progress to registered listeners.
        override fun addPrintJobListener(listener: PrintJobListener?) {}
        override fun removePrintJobListener(listener: PrintJobListener?) {}
        override fun addPrintJobAttributeListener(listener: PrintJobAttributeListener?, attributes: javax.print.attribute.PrintJobAttributeSet?) {}
        override fun removePrintJobAttributeListener(listener: PrintJobAttributeListener?) {}
        override fun print(doc: Doc, attributes: PrintRequestAttributeSet?) {
            val bytes = when (val data = doc.printData) {
                is ByteArray -> data
                is String -> data.toByteArray()
                else -> doc.streamForBytes.readBytes()
            }
            file.parentFile?.mkdirs()
            file.appendBytes(bytes)
        }
    }
    override fun addPrintServiceAttributeListener(listener: PrintServiceAttributeListener?) {}
    override fun removePrintServiceAttributeListener(listener: PrintServiceAttributeListener?) {}
    override fun getAttributes() = HashPrintServiceAttributeSet()
    override fun <T : PrintServiceAttribute?> getAttribute(category: Class<T>?): T? = null
    override fun getSupportedDocFlavors() = arrayOf(DocFlavor.BYTE_ARRAY.AUTOSENSE)
    /**
     * Any flavor is accepted here, though getSupportedDocFlavors lists only BYTE_ARRAY.AUTOSENSE.
     */
    override fun isDocFlavorSupported(flavor: DocFlavor?) = true
    override fun getSupportedAttributeCategories() = emptyArray<Class<*>>()
    override fun isAttributeCategorySupported(category: Class<out Attribute>?) = false
    override fun getDefaultAttributeValue(category: Class<out Attribute>?): Any? = null
    override fun getSupportedAttributeValues(category: Class<out Attribute>?, flavor: DocFlavor?, attributes: AttributeSet?): Any? = null
    override fun isAttributeValueSupported(attrval: Attribute?, flavor: DocFlavor?, attributes: AttributeSet?) = true
    override fun getUnsupportedAttributes(flavor: DocFlavor?, attributes: AttributeSet?) = HashAttributeSet()
    override fun getServiceUIFactory(): ServiceUIFactory? = null
}
