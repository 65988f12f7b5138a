/*
 * Maps a bank code to what the wallet shows for paying into that bank: a logo drawable, a display
 * name, and Indonesian step-by-step payment instructions for ATM, internet banking and mobile
 * banking. Every lookup is a `when` over the same four exact, case-sensitive keys "BCA",
 * "MANDIRI", "BNI" and "BRI". Any other value, including null or a lower-case code, falls through
 * to a neutral default: 0 for the logo and an empty string for text. The object holds no state, so
 * the lookups can be called in any order and from any thread.
 */
package com.daltetec.sestyc.Activities.SestycWallet

import com.daltetec.sestyc.R

object BankInfo {

    /**
     * Returns a drawable resource id for the bank's logo.
     */
    @JvmStatic
    fun getBankLogo(bankName: String?): Int {
        // 0 is never a valid Android resource id, so callers must treat it as "no logo" for an
        // unknown code; for example, "Bca" yields 0 because matching is case-sensitive.
        return when (bankName) {
            "BCA" -> R.drawable.bankbca_logo
            "MANDIRI" -> R.drawable.bankmandiri_logo
            "BNI" -> R.drawable.bankbni_logo
            "BRI" -> R.drawable.bankbri_logo
            else -> 0
        }
    }

    /**
     * Turns a bank code into the name shown to the user.
     */
    @JvmStatic
    fun getBankName(bankCode: String?): String {
        // Only "MANDIRI" is rewritten, to "Mandiri"; the other three codes come back unchanged.
        // Unknown codes and null give "", so a label bound to this result stays blank rather than
        // showing the raw code.
        return when (bankCode) {
            "BCA" -> "BCA"
            "MANDIRI" -> "Mandiri"
            "BNI" -> "BNI"
            "BRI" -> "BRI"
            else -> ""
        }
    }

    /**
     * Returns ATM payment instructions as one multi-line string, one numbered step per line.
     */
    @JvmStatic
    fun getAtmSteps(bankCode: String?): String {
        // Each raw string opens with a line break after the quotes, and trimIndent drops that
        // blank first line and strips the shared leading indentation, so every step starts at
        // column 0 and steps are separated only by "\n". The last step ends right before the
        // closing quotes, so there is no trailing newline. The number of steps differs per bank,
        // so callers should not assume a fixed count.
        return when (bankCode) {
            "BCA" -> """
                1. Masukkan Kartu ATM BCA
                2. Masukkan PIN
                3. Pilih menu "Transaksi Lainnya"
                4. Pilih menu "Transfer"
                5. Pilih menu "ke Rekening BCA Virtual Account"
                6. Masukkan Nomor Virtual Account Anda lalu tekan "Benar" untuk melanjutkan
                7. Di halaman konfirmasi, pastikan detil
                8. pembayaran sudah sesuai seperti No VA, Nama, Perus/Produk dan Total Tagihan, tekan "Benar" untuk melanjutkan
                9. Tekan "Ya" jika sudah benar
                10. Transaksi Anda telah selesai
                11. Setelah transaksi anda selesai, invoice ini akan diupdate secara otomatis. Proses ini mungkin memakan waktu hingga 5 menit""".trimIndent()

            "MANDIRI" -> """
                1. Masukkan kartu ATM dan pilih "Bahasa Indonesia"
                2. Ketik nomor PIN kartu ATM
                3. Pilih menu "BAYAR/BELI", kemudian pilih menu "MULTI PAYMENT"
                4. Ketik kode perusahaan, yaitu "88908" (PT SINAR DIGITAL TERDEPAN), tekan "BENAR"
                5. Masukkan Nomor Virtual Account Xendit anda, kemudian tekan "BENAR"
                6. Isi "NOMINAL", kemudian tekan "BENAR"
                7. Muncul konfirmasi data customer. Pilih Nomor 1 sesuai tagihan yang akan dibayar, kemudian tekan "YA"
                8. Muncul konfirmasi pembayaran. Tekan "YA" untuk melakukan pembayaran
                9. Bukti pembayaran dalam bentuk struk agar disimpan sebagai bukti pembayaran yang sah dari Bank Mandiri
                10. Transaksi Anda sudah selesai""".trimIndent()

            "BNI" -> """
                1. Masukkan kartu ATM anda
                2. Pilih bahasa
                3. Masukkan PIN ATM anda
                4. Pilih "Menu Lainnya"
                5. Pilih "Transfer"
                6. Pilih jenis rekening yang akan anda gunakan (contoh: "Dari Rekening Tabungan")
                7. Pilih "Virtual Account Billing"
                8. Masukkan Nomor Virtual Account anda
                9. Tagihan yang harus dibayarkan akan muncul pada layar konfirmasi
                10. Konfirmasi, apabila telah sesuai, lanjutkan transaksi
                11. Transaksi Anda telah selesai
                12. Setelah transaksi anda selesai, invoice ini akan diupdate secara otomatis. Proses ini mungkinmemakan waktu hingga 5 menit""".trimIndent()

            "BRI" -> """
                1. Masukkan kartu, kemudian pilih bahasa dan masukkan PIN anda
                2. Pilih "Transaksi Lain" dan pilih "Pembayaran"
                3. Pilih menu "Lainnya" dan pilih "Briva"
                4. Masukkan Nomor Virtual Account dan jumlah yang ingin anda bayarkan
                5. Periksa data transaksi dan tekan "YA"
                6. Setelah transaksi anda selesai, invoice ini akan diupdate secara otomatis. Proses ini mungkin memakan waktu hingga 5 menit""".trimIndent()

            else -> ""
        }
    }

    /**
     * Returns the internet-banking instructions for the code, built the same way as the ATM text.
     */
    @JvmStatic
    fun getInternetBankingSteps(bankCode: String?): String {
        // Uses the same keys as the other lookups, so a code accepted by getAtmSteps also gets
        // text here; anything else returns "".
        return when (bankCode) {
            "BCA" -> """
                1. Lakukan log in pada aplikasi KlikBCA Individual https://ibank.klikbca.com
                2. Masukkan User ID dan PIN
                3. Pilih "Transfer Dana", kemudian pilih "Transfer ke BCA Virtual Account"
                4. Masukkan Nomor Virtual Account
                5. Pilih "Lanjutkan"
                6. Masukkan "RESPON KEYBCA APPLI 1" yang muncul pada Token BCA anda, kemudian tekan tombol "Kirim"
                7. Transaksi Anda telah selesai
                8. Setelah transaksi anda selesai, invoice ini akan diupdate secara otomatis. Proses ini mungkin memakan waktu hingga 5 menit""".trimIndent()

            "MANDIRI" -> """
                1. Kunjungi website Mandiri Internet Banking dengan alamat ib.bankmandiri.co.id
                2. Login dengan memasukkan USER ID dan PIN
                3. Masuk ke halaman Beranda, lalu pilih "Pembayaran"
                4. Pilih "Multi Payment"
                5. Pilih "No Rekening Anda"
                6. Pilih Penyedia Jasa "Xendit 88908"
                7. Pilih "No. Virtual Account"
                8. Masukkan Nomor Virtual Account Xendit anda
                9. Masuk ke halaman konfirmasi 1
                10. Apabila benar/sesuai, klik tombol tagihan TOTAL, kemudian klik "Lanjutkan"
                11. Masuk ke halaman konfirmasi 2
                12. Masukkan Challenge Code yang dikirimkan ke Token Internet Banking Anda, kemudian klik "Kirim"
                13. Masuk ke halaman konfirmasi pembayaran telah selesai""".trimIndent()

            "BNI" -> """
                1. Buka situs https://ibank.bni.co.id
                2. Masukkan User ID dan Password
                3. Pilih menu "Transfer"
                4. Pilih menu "Virtual Account Billing"
                5. Masukkan Nomor Virtual Account
                6. Lalu pilih rekening debet yang akan digunakan. Kemudian tekan "Lanjut"
                7. Tagihan yang harus dibayarkan akan muncul pada layar konfirmasi
                8. Masukkan Kode Otentikasi Token
                9. Transaksi Anda telah selesai
                10. Setelah transaksi anda selesai, invoice ini akan diupdate secara otomatis. Proses ini mungkin memakan waktu hingga 5 menit""".trimIndent()

            "BRI" -> """
                1. Buka situs https://ib.bri.co.id/ib-bri/, dan masukkan USER ID dan PASSWORD anda
                2. Pilih "Pembayaran" dan pilih "Briva"
                3. Masukkan Nomor Virtual Account dan jumlah yang ingin anda bayarkan
                4. Masukkan password anda kemudian masukkan mToken internet banking
                5. Setelah transaksi anda selesai, invoice ini akan diupdate secara otomatis. Proses ini mungkin memakan waktu hingga 5 menit""".trimIndent()

            else -> ""
        }
    }

    /**
     * Returns the mobile-banking instructions for the code, in the same numbered,
     * newline-separated form.
     */
    @JvmStatic
    fun getMobileBankingSteps(bankCode: String?): String {
        // The branches hold only static text and nothing is computed, so changing a step means
        // editing the literal; keep the trimIndent call or the source indentation ends up in the
        // displayed text.
        return when (bankCode) {
            "BCA" -> """
                1. Buka aplikasi BCA Mobile
                2. Pilih menu "m-BCA", kemudian masukkan kode akses m-BCA
                3. Pilih “Transaction” lalu pilih "m-Transfer", kemudian pilih "BCA Virtual Account"
                4. Masukkan Nomor Virtual Account anda kemudian tekan "OK"
                5. Tekan tombol "Kirim" yang berada di sudut kanan atas aplikasi untuk melakukan transfer
                6. Tekan "OK" untuk melanjutkan pembayaran
                7. Masukkan PIN Anda untuk meng-otorisasi transaksi
                8. Transaksi Anda telah selesai
                9. Setelah transaksi anda selesai, invoice ini akan diupdate secara otomatis. Proses ini mungkin memakan waktu hingga 5 menit""".trimIndent()

            "MANDIRI" -> """
                1. Log in Mobile Banking, pilih "Bayar"
                2. Pilih "Icon Menu" di sebelah kiri atas
                3. Pilih menu "Pembayaran"
                4. Pilih "Buat Pembayaran Baru"
                5. Pilih Penyedia Jasa "Xendit 88608"
                6. Pilih "No. Virtual Account"
                7. Masukkan nomor Virtual Account Xendit anda
                8. Pilih "Lanjut"
                9. Akan muncul tampilan konfirmasi pembayaran
                10. Pilih "Konfirmasi"
                11. Masukkan "PIN" dan transaksi telah selesai""".trimIndent()

            "BNI" -> """
                1. Akses BNI Mobile Banking melalui handphone
                2. Masukkan User ID dan Password
                3. Pilih menu "Transfer"
                4. Pilih menu "Virtual Account Billing", lalu pilih rekening debet
                5. Masukkan Nomor Virtual Account anda pada menu "Input Baru"
                6. Tagihan yang harus dibayarkan akan muncul pada layar konfirmasi
                7. Konfirmasi transaksi dan masukkan Password Transaksi
                8. Transaksi Anda telah selesai
                9. Setelah transaksi anda selesai, invoice ini akan diupdate secara otomatis. Proses ini mungkin memakan waktu hingga 5 menit""".trimIndent()

            "BRI" -> """
                1. Buka aplikasi BRI Mobile Banking, masukkan USER ID dan PIN anda
                2. Pilih "Pembayaran" dan pilih "Briva"
                3. Masukkan Nomor Virtual Account anda dan jumlah yang ingin anda bayarkan
                4. Masukkan PIN Mobile Banking BRI
                5. Setelah transaksi anda selesai, invoice ini akan diupdate secara otomatis. Proses ini mungkin memakan waktu hingga 5 menit""".trimIndent()

            else -> ""
        }
    }

}
