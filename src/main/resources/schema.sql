CREATE TABLE IF NOT EXISTS users (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    userId TEXT NOT NULL,
    userName TEXT NOT NULL UNIQUE,
    password TEXT NOT NULL,
    level TEXT,
    rowVersion INTEGER NOT NULL DEFAULT 0,
    isDeleted INTEGER NOT NULL DEFAULT 0,
    isSynced INTEGER NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS hak_akses (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    level TEXT NOT NULL UNIQUE,
    akses TEXT NOT NULL DEFAULT ''
);

CREATE TABLE IF NOT EXISTS perusahaan (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    nama TEXT NOT NULL DEFAULT '',
    alamat TEXT NOT NULL DEFAULT '',
    telepon TEXT NOT NULL DEFAULT '',
    tipeUsaha TEXT
);

CREATE TABLE IF NOT EXISTS lokasi (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    kode TEXT NOT NULL,
    nama TEXT NOT NULL
);

-- First run: one administrator with every right, one company and one location.
INSERT OR IGNORE INTO hak_akses (id, level, akses) VALUES (1, 'Admin',
    'Barang,Jenis,BOM,Customer,Supplier,Rekanan,Perusahaan,Lokasi,Users,Akses,EDC,Biaya,CoA,ConnectedAccount,Setting,KelolaDB,ExportImport,SyncData,PrinterTest');
INSERT OR IGNORE INTO users (id, userId, userName, password, level) VALUES (1, 'ADM', 'admin', 'admin', 'Admin');
INSERT OR IGNORE INTO perusahaan (id, nama, tipeUsaha) VALUES (1, 'Perusahaan', 'Retail');
INSERT OR IGNORE INTO lokasi (id, kode, nama) VALUES (1, 'PST', 'Pusat');
