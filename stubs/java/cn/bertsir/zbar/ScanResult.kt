// Stand-in for the QR scanner's scan result (cn.bertsir.zbar), which no registry serves: the
// scanned text.
package cn.bertsir.zbar

class ScanResult(val content: String)
